/*
 * Static helpers that check, measure, copy, delete and read files by path, and that turn a Uri
 * handed in by another app into a name, a path or a local copy. The Uri helpers reach the content
 * resolver through the app-wide context from ApplicationUtil. Stream copies go through the private
 * copy loop, which also applies the optional size limit and cancel flag. I/O failures are logged
 * through LogUtils and turned into false or null rather than thrown.
 */
package com.zenlenix.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * File helpers of the app: checks and sizes of paths, copy and delete, and reading content that another
 * app hands in as a Uri.
 */
public class AppFileUtils {
    private static final String TAG = "AppFileUtils";

    public static boolean pathExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isRegularFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean isReadable(String path) {
        // Only regular files count, so a readable directory gives false; isWritable below accepts
        // directories too.
        return isRegularFile(path) && new File(path).canRead();
    }

    public static boolean isWritable(String path) {
        return pathExists(path) && new File(path).canWrite();
    }

    /** The length of the file, 0 when it is missing. */
    public static long getFileSize(String path) {
        // File.length gives 0 for a missing path; for a directory it says nothing reliable about
        // the contents, which getFolderSize adds up instead.
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the folder cannot be listed, which adds nothing to the total
        // instead of failing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static String getParentPath(String path) {
        return TextUtils.isEmpty(path) ? path : new File(path).getParent();
    }

    public static String removeSpaces(String text) {
        return text == null ? null : text.replaceAll("\\s", "");
    }

    /** 1023 → "1023 B", 1536 → "1.5 KB", up to GB. */
    public static String formatSizeWithUnit(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until the value drops below 1024 or the unit reaches GB; e.g. 5242880
        // divides twice to 5.0 and prints "5.0 MB", while 2 TB stops at 2048 and prints "2048.0
        // GB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? String.format(Locale.US, "%d %s", (long) size, units[unit])
                : String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    /** Deletes the file, or the folder with all it holds. */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete removes a folder only once it is empty; a
                // child that fails is skipped, and the folder's own delete then returns false.
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteRecursively(String path) {
        return !TextUtils.isEmpty(path) && deleteRecursively(new File(path));
    }

    /** Copies src to dest, making dest's folder; false when src is missing or the copy fails. */
    public static boolean copyFile(String src, String dest) {
        if (!isRegularFile(src) || TextUtils.isEmpty(dest)) {
            return false;
        }
        File target = new File(dest);
        if (target.getParentFile() != null) {
            // Creates missing parent folders so the output stream can open; the result of mkdirs
            // is not checked, and a failure shows up as an IOException below.
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            copy(in, out, -1, null);
            return true;
        } catch (IOException e) {
            LogUtils.errorWithThrowable(TAG, "copyFile", e);
            return false;
        }
    }

    /** Copies the bytes [start, end) of src into dest at the same offsets. */
    public static boolean copyFileSegment(String src, String dest, long start, long end) {
        if (!isRegularFile(src) || TextUtils.isEmpty(dest) || end <= start) {
            return false;
        }
        // dest opens in rw mode, so it is created if missing and never truncated; bytes outside
        // [start, end) keep what they had.
        try (RandomAccessFile in = new RandomAccessFile(src, "r"); RandomAccessFile out = new RandomAccessFile(dest, "rw")) {
            in.seek(start);
            out.seek(start);
            byte[] buffer = new byte[8192];
            long left = end - start;
            while (left > 0) {
                // Reads at most the bytes still wanted; e.g. start 0 and end 20000 read 8192,
                // 8192, then 3616.
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                left -= read;
            }
            // If src ends before end, read returns -1 and the loop stops early, so the result is
            // false even though some bytes were written.
            return left == 0;
        } catch (IOException e) {
            LogUtils.errorWithThrowable(TAG, "copyFileSegment", e);
            return false;
        }
    }

    public static byte[] readFileBytes(String path) {
        if (!isRegularFile(path)) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // The array is sized from the file length, and readFully throws EOFException, an
            // IOException, if the file has become shorter.
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            LogUtils.errorWithThrowable(TAG, "readFileBytes", e);
            return null;
        }
    }

    private static Context context() {
        return ApplicationUtil.getContext();
    }

    /** The shown name of a content Uri, or the last path segment of any other. */
    public static String getDisplayName(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                LogUtils.errorWithThrowable(TAG, "getDisplayName", e);
            }
        }
        // Reached for non-content schemes and also when the query fails or gives no name.
        return uri.getLastPathSegment();
    }

    /** The file path behind a file Uri, or the _data column of a content Uri; null when there is none. */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri without a scheme is treated as a plain file path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        return getPathFromFileProvider(uri);
    }

    public static String getPathFromFileProvider(Uri uri) {
        // Any exception from the query is logged and, like a null or empty result, gives null.
        try (Cursor cursor = context().getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "getPathFromFileProvider", e);
        }
        return null;
    }

    public static String saveUriToDir(Uri uri, String dir, String defaultName) {
        return saveUriToFile(uri, dir, defaultName, -1L, null);
    }

    /**
     * Copies the content of the Uri into dir under its display name (defaultName when it has none). A
     * maxSize over 0 limits the bytes, and cancel[0] set by the caller stops the copy; then, or when the
     * copy fails, the partial file is deleted and null returned.
     */
    public static String saveUriToFile(Uri uri, String dir, String defaultName, long maxSize, boolean[] cancel) {
        if (uri == null || TextUtils.isEmpty(dir)) {
            return null;
        }
        String name = getDisplayName(uri);
        // Names that are empty or refer to a folder itself fall back to defaultName.
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = defaultName;
        }
        new File(dir).mkdirs();
        // getName keeps only the last path part, so a display name like "x/y.jpg" is saved as
        // "y.jpg" inside dir.
        File target = new File(dir, new File(name).getName());
        boolean ok = false;
        try (InputStream in = context().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            // A null stream from the resolver counts as failure, and ok stays false when an
            // exception is caught.
            ok = in != null && copy(in, out, maxSize, cancel);
        } catch (IOException | SecurityException e) {
            LogUtils.errorWithThrowable(TAG, "saveUriToFile", e);
        }
        if (!ok) {
            // The streams are already closed here, so the partial or empty target file can be
            // removed.
            target.delete();
            return null;
        }
        return target.getPath();
    }

    private static boolean copy(InputStream in, OutputStream out, long maxSize, boolean[] cancel) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            // The cancel flag is checked after each read, before that chunk is written, so a
            // cancel leaves at most the earlier chunks in the output.
            if (cancel != null && cancel[0]) {
                return false;
            }
            total += read;
            // The limit is tested on the running total before writing; e.g. maxSize 10000 writes
            // the first 8192-byte chunk, then fails on the second at 16384.
            if (maxSize > 0 && total > maxSize) {
                return false;
            }
            out.write(buffer, 0, read);
        }
        return true;
    }

    /** Copies the content of a provider Uri into a folder under the given name. */
    public static class ProviderFileCopier {
        private final Uri uri;
        private final String dir;
        private final String fileName;

        public ProviderFileCopier(Uri uri, String dir, String fileName) {
            this.uri = uri;
            this.dir = dir;
            this.fileName = fileName;
        }

        public boolean copyToDir() {
            new File(dir).mkdirs();
            File target = new File(dir, fileName);
            try (InputStream in = context().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(target)) {
                // Copies with no size limit or cancel flag; a null stream from the resolver gives
                // false.
                return in != null && copy(in, out, -1, null);
            } catch (IOException | SecurityException e) {
                LogUtils.errorWithThrowable(TAG, "copyToDir", e);
                return false;
            }
        }
    }
}
