/*
 * Static helpers for local files: copying and creating files and folders, guarded deletion inside
 * the app's shared folder, size text and size-limit checks against the current user's limit in
 * megabytes, extension and name parsing, MIME lookups, a change-sensitive file key and a country
 * table read from assets. No state is kept; most methods turn failures into a false, null or
 * default return instead of throwing.
 */
package com.im.common.media.file;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.string.StringUtils2;
import com.im.main.MyApplication;
import com.im.user.AccountInfo;
import com.im.user.uinfo.UserAccountManager2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * @param source file path, include filename
     * @param dest file path, include filename
     */
    public static boolean copyFile(String source, String dest) {
        // Empty paths or any open, read or write failure return false; an existing dest is
        // truncated and overwritten. A failure while closing is only logged and still returns
        // true.
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(dest)) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(dest);

            // Transfer bytes from in to out
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
        catch (Exception e) {
            return false;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException exception) {
                LogUtils.logException(exception);
            }
        }
        return true;
    }

    /**
     * 创建文件夹
     */
    public static boolean makeDirs(String filePath) {
        // True whenever something already exists at the path, even a plain file; a null path
        // throws inside the try and returns false.
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return file.mkdirs();
            }
            return true;
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * 创建文件
     */
    public static boolean createFile(String filePath) {
        // A missing parent folder makes createNewFile throw, which is logged and returns false.
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return file.createNewFile();
            }
            return true;
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * 判断文件是否可以删除，可以删除时删除该文件
     *
     * @return false 否 true 是
     */
    @SuppressWarnings("unused")
    public static boolean isDeletable(String path) {
        // Checks run in order: non-empty path, known root, path under the shared root, outside
        // both album caches, no download in progress; only then is the file deleted, and the
        // delete's result is returned. The per-user album check goes through getOrCreateTypeDir,
        // so it creates that folder as a side effect.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (TextUtils.isEmpty(FilePathUtils.getRootDir())) {
            return false;
        }
        // 不是软件相关文件不能删除
        if (!path.startsWith(FilePathUtils.getRootDir())) {
            return false;
        }
        // 相册缓存目录不能删除
        if (path.startsWith(FilePathUtils.getOrCreateTypeDir(FilePathUtils.TYPE_ALBUM_CACHE, UserAccountManager2.getInstance().getUserId4())) || path.startsWith(FilePathUtils.ALBUM_CACHE_DIR)) {
            return false;
        }
        if (FileTranslateHelper.hasDownloadInProgress(path)) {
            return false;
        }
        return AppFileUtils.deleteFile(path);
    }

    public static String getFileSizeExceededMessage(Context context) {
        // The limit is in megabytes; casting to long before multiplying avoids int overflow, e.g.
        // 100 becomes 104857600 bytes and prints 100.00MB.
        return String.format(context.getString(R.string.local_file_size_exceed),
                FileUtil.formatSize(((long)UserAccountManager2.getInstance().getFileSizeLimit2()) * 1024 * 1024));
    }

    public static String formatSize(long byteSize) {
        return formatSizeWithUnit(byteSize, SizeUnit.Auto, null);
    }

    public static String formatSizeSpaced(long byteSize) {
        return formatSizeWithUnit(byteSize, SizeUnit.Auto, " ");
    }

    public static String formatSizeWithUnit(long byteSize, SizeUnit from, String divide) {
        // Negative sizes give the unknown-size string. Auto picks the largest 1024-power unit not
        // above the value, an explicit unit is used as given, and Locale.US keeps a dot separator:
        // 1536 gives 1.50KB (1.50 KB spaced), 1023 gives 1023B.
        if (byteSize < 0) {
            return MyApplication.getInstance4().getString(R.string.unknow_size);
        }
        if (from == SizeUnit.Auto) {
            if (byteSize < 1024) {
                from = SizeUnit.Byte;
            } else if (byteSize < 1024 * 1024) {
                from = SizeUnit.KB;
            } else if (byteSize < 1024 * 1024 * 1024) {
                from = SizeUnit.MB;
            } else if (byteSize < 1024L * 1024 * 1024 * 1024) {
                from = SizeUnit.GB;
            } else {
                from = SizeUnit.TB;
            }
        }
        if (null == divide) {
            divide = "";
        }
        switch (from) {
            case Byte:
                return byteSize + divide + "B";
            case KB:
                return String.format(Locale.US, "%.2f" + divide + "KB", byteSize / 1024.0);
            case MB:
                return String.format(Locale.US, "%.2f" + divide + "MB", byteSize / (1024.0 * 1024));
            case GB:
                return String.format(Locale.US, "%.2f" + divide + "GB", byteSize / (1024.0 * 1024 * 1024));
            case TB:
                return String.format(Locale.US, "%.2f" + divide + "TB", byteSize / (1024.0 * 1024 * 1024 * 1024));
            default:
                return byteSize + divide + "B";
        }
    }

    public enum SizeUnit {
        Byte,
        KB,
        MB,
        GB,
        TB,
        Auto
    }

    public static String getCreationTime(String filePath) {
        String fileInfo = null;
        try {
            Runtime runtime = Runtime.getRuntime();
            // Runs cmd /C dir with the /tc switch and keeps the first 17 characters of the sixth
            // output line; null comes back if the command cannot start, prints fewer than six
            // lines or that line is shorter.
            final String cmd = "cmd /C dir \"" + filePath + "\" /tc";
            Process process = runtime.exec(cmd);
            InputStream in = process.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            int count = 0;
            String line = null;
            while ((line = reader.readLine()) != null) {
                count++;
                if (count == 6) {
                    fileInfo = line.substring(0, 17);
                }
            }
            return fileInfo;
        }
        catch (Exception e) {
            return fileInfo;
        }
    }

    public static String getFileExtension(String url) {
        if (url != null && url.length() > 0) {
            // Uses the last dot in the whole string, so a/b.tar.gz gives gz, dir.v2/file gives
            // v2/file and file. gives an empty string.
            int lastDot = url.lastIndexOf('.');
            if (lastDot > -1 && lastDot < url.length() - 1) {
                return url.substring(lastDot + 1);
            }
        }
        return "";
    }

    public static String getFileName(String url) {
        if (url != null && url.length() > 0) {
            // With no slash, a trailing slash or null input, the argument comes back unchanged.
            int lastDot = url.lastIndexOf('/');
            if (lastDot > -1 && lastDot < url.length() - 1) {
                return url.substring(lastDot + 1);
            }
        }
        return url;
    }

    public static String removeExtension(String url) {
        if (url != null && url.length() > 0) {
            int lastDot = url.lastIndexOf('.');
            // The upper bound always holds, so a trailing dot is dropped too: file. gives file.
            if (lastDot > -1 && lastDot < url.length()) {
                return url.substring(0, lastDot);
            }
        }
        return url;
    }

    public static String getMimeType(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Lowercasing first means .JPG is looked up as jpg. An unknown extension leaves type null,
        // which is returned unless the name ends in aac.
        String ext = FileUtil.getFileExtension(url.toLowerCase());
        String type = null;
        if (!TextUtils.isEmpty(ext)) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        LogUtils.debug("FileUtil", "url:" + url + " type:" + type);
        if (StringUtils2.isEmpty(type) && url.endsWith("aac")) {
            return "audio/aac";
        }
        return type;
    }

    // video/mpeg/audio/...
    public static String getMediaMimeType(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // text/plain is kept for a null URL or when setDataSource throws; extractMetadata may
        // still return null. The retriever is released either way.
        String mime = "text/plain";
        try {
            if (url != null) {
                retriever.setDataSource(url);
                mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            }
        } catch (RuntimeException e) {
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return mime;
    }

    public static String getFileKey(String path) {
        long lastModify = 0L;
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        lastModify = file.lastModified();

        // The key is the int hash of the lowercased path plus the last-modified millis, in decimal
        // and possibly negative, so it changes when the file is rewritten; a missing file gives
        // null.
        String tmp = path.toLowerCase();
        tmp += lastModify;

        return tmp.hashCode() + "";
    }

    public static boolean hasExtension(String url) {
        // Same rule as getFileExtension without its null check, so url must be non-null.
        int lastDot = url.lastIndexOf('.');
        if (lastDot > -1 && lastDot < url.length() - 1) {
            return true;
        }
        return false;
    }

    public static boolean isOverSizeLimit(long size) {
        // Compares bytes with the megabyte limit times 1048576 as a long; a size exactly at the
        // limit is not over.
        return size > (UserAccountManager2.getInstance().getFileSizeLimit2() * 1024L * 1024);
    }
    // 国家区号
    public static List<AccountInfo> loadCountries() {
        // load country codes
        List<AccountInfo> dataList = new ArrayList<AccountInfo>();
        BufferedReader reader = null;
        try{
            reader = new BufferedReader(new InputStreamReader(MyApplication.getInstance4()
                    .getResources().getAssets().open("countries.txt")));

            String line;
            while((line = reader.readLine()) != null){
                // Lines are semicolon-separated with three required fields and an optional fourth.
                // A shorter line throws inside the loop, which ends reading and returns the
                // entries parsed before it.
                String[] arr = line.split(";");
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.setFirstValue(arr[0]);
                accountInfo.setSecondValue(arr[1]);
                accountInfo.setThirdValue(arr[2]);
                if (arr.length > 3) {
                    accountInfo.setFourthValue(arr[3]);
                }
                dataList.add(accountInfo);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }
        }
        return dataList;
    }
}
