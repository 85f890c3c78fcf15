/*
 * Static helpers for files on local storage: copying, creating, deleting, reading and writing
 * bytes or text, saving a stream, and saving bitmaps. Each works on path strings; many return -1,
 * null or false on an empty path or an I/O failure, and the writers create missing parent
 * directories first. deleteFile and deleteDirectory first rename the target to a timestamped
 * temporary name in the same folder and then delete that. The bitmap savers compress to JPEG or
 * PNG and can recycle the bitmap afterward.
 */
package com.im.common.media.file;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;
import com.im.common.string.StringUtils2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileUtils2 {

    /**
     * Returns the source length on success and -1 for an empty path, a missing source or an I/O
     * error. The output goes through createFile, so missing parent directories are made.
     */
    public static long copyFile(String oldPath, String newPath) {
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return -1;
        }
        File file = new File(oldPath);
        if (!file.exists()) {
            return -1;
        }
        // Identical path strings return the length without opening any stream, since opening the
        // output would truncate the source.
        if (oldPath.equals(newPath)) {
            return file.length();
        }
        FileInputStream fileInputStream = null;
        FileOutputStream fosto = null;// 创建输出流
        FileChannel inC = null;
        FileChannel outC = null;
        try {
            fileInputStream = new FileInputStream(file);
            inC = fileInputStream.getChannel();
            fosto = new FileOutputStream(createFile(newPath));
            outC = fosto.getChannel();
            ByteBuffer bb = ByteBuffer.allocateDirect(4096);
            // 执行复制
            while (true) {
                if (inC.read(bb) == -1) {
                    break;
                } else {
                    // flip turns the buffer from filling to draining, so write sends only the
                    // bytes just read; clear resets it for the next read.
                    bb.flip();
                    outC.write(bb);
                    bb.clear();
                }
            }
            // The returned value is the source file's length, not a count of bytes written.
            return file.length();
        } catch (FileNotFoundException e) {
            LogUtils.logException(e);
        } catch (IOException e) {
            LogUtils.logException(e);
        } finally {
            // Closing each stream also closes the channel obtained from it.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fosto != null) {
                    fosto.close();
                }
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
        return -1;
    }

    /**
     * 创建新文件
     *
     * @param path 文件路径
     * @return 新创建的文件
     */
    public static File createFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            // If the file already exists, createNewFile leaves it untouched and the existing file
            // is returned. On an I/O error any file left at the path is deleted and null is
            // returned.
            file.createNewFile();
            return file;
        } catch (IOException e) {
            if (file.exists()) {
                file.delete();
            }
        }
        return null;
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            // If the rename fails, renameToTemp returns the original file, which is then deleted
            // under its own name.
            file = renameToTemp(file);
            return file.delete();
        }
        return false;
    }

    public static boolean deleteDirectory(String dirPath) {
        // Only the top level is renamed; nested calls pass false because they already sit inside
        // the renamed directory.
        return deleteDirectoryTree(dirPath, true);
    }

    /**
     * 删除指定目录下文件及目录
     *
     * @param dirPath   文件夹路径
     * @param isRootDir 是否为最外层目录（先重命名为临时目录再删除）
     * @return 目录存在且其中文件全部删除成功返回true，否则返回false
     */
    private static boolean deleteDirectoryTree(String dirPath, boolean isRootDir) {
        File current = new File(dirPath);
        // Stays false when the path does not exist, so a missing directory returns false.
        boolean flag = false;
        if (current.exists()) {
            if (isRootDir) {
                current = renameToTemp(current);
            }
            // 删除文件夹中的所有文件包括子目录
            File[] files = current.listFiles();
            // The directory counts as deleted once it exists. A file or subdirectory that fails
            // to delete clears the flag, and then the directory itself is kept.
            flag = true;
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // The recursive call comes first, so every child is still attempted after
                        // an earlier failure. If any child fails, the partly emptied tree is left
                        // under its temporary name.
                        flag = deleteDirectoryTree(file.getPath(), false) && flag;
                    } else if (!file.delete()) {
                        // 删除子文件失败
                        flag = false;
                    }
                }
            }
        }
        if (flag) {
            // 删除文件夹本身
            current.delete();
        }
        return flag;
    }

    public static void deleteOnExit(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            // Removal happens only when the VM ends normally, and only for a file that exists at
            // the time of the call.
            file.deleteOnExit();
        }
    }

    /**
     * 根据路径获取文件大小
     *
     * @param path 文件路径
     * @return 文件大小
     */
    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        File file = new File(path);
        if (!file.exists()) {
            // A missing file returns -1, unlike an existing empty file, which returns 0.
            return -1;
        }
        return file.length();
    }

    /**
     * 判断某个文件是否存在
     *
     * @param path 文件路径
     * @return 文件是否存在
     */
    public static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    /**
     * 读取文件
     *
     * @param path 文件路径
     * @return 文件数据
     */
    public static byte[] readBytes(String path) {
        try {
            File f = new File(path);
            int len = (int) f.length();
            byte[] data = new byte[len];
            FileInputStream in = new FileInputStream(f);
            int offset = 0;
            do {
                // Each read asks for the bytes still missing at the current offset; e.g. a
                // 10000-byte file read 4096 at a time goes to offset 4096 with 5904 left, and so
                // on until nothing is left.
                int l = in.read(data, offset, len);
                offset += l;
                len -= l;
            } while (len != 0);
            in.close();
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public static String readText(String path) {
        // Checked first so an empty or missing path returns null before readBytes runs.
        if (!fileExists(path)) {
            return null;
        }

        byte[] bytes = readBytes(path);
        // Decoded with the platform default charset.
        return bytes == null ? null : new String(bytes);
    }

    /**
     * 文件重命名
     *
     * @param oldFileName 旧文件名
     * @param newFileName 新文件名
     * @return true:重命名成功 false:重命名失败
     */
    public static boolean renameFile(String oldFileName, String newFileName) {
        if (TextUtils.isEmpty(oldFileName) || TextUtils.isEmpty(newFileName)) {
            return false;
        }
        File file = new File(oldFileName);
        // Only an existing regular file is renamed; directories return false.
        if (!file.exists() || !file.isFile()) {
            return false;
        }
        File newFile = new File(newFileName);
        if (newFile.getParentFile() == null) {
            return false;
        }
        if (!newFile.getParentFile().exists()) {
            newFile.getParentFile().mkdirs();
        }
        return file.renameTo(newFile);
    }

    private static File renameToTemp(File file) {
        // The temporary name is the current time in milliseconds plus "_tmp", in the same parent
        // folder, so the rename stays within one directory.
        String tempPath = file.getParent() + "/" + System.currentTimeMillis() + "_tmp";
        File tmp = new File(tempPath);
        if (file.renameTo(tmp)) {
            return tmp;
        }
        return file;
    }

    /**
     * Writes the whole stream to the path and returns the file's length, or -1 on failure after
     * deleting any partial file. The input stream is closed in every case, so callers must not
     * reuse it.
     */
    public static long saveStream(InputStream fis, String filePath) {
        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream dataOut = null;
        try {
            file.createNewFile();
            // A FileOutputStream opened without append truncates an existing file, so this
            // overwrites.
            dataOut = new FileOutputStream(file);
            byte[] buffer = new byte[8091];
            int length;
            while ((length = fis.read(buffer)) != -1) {
                dataOut.write(buffer, 0, length);
            }
            return file.length();
        } catch (IOException e) {
            if (file != null && file.exists()) {
                file.delete();
            }
            LogUtils.debug("file", "save is to " + filePath + " failed: " + e.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                LogUtils.logException(e);
            }
            try {
                if (dataOut != null) {
                    dataOut.close();
                }
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }

        return -1;
    }

    public static long writeString(String path, String data) {
        // Encoded with the platform default charset.
        return writeBytes(data.getBytes(), path);
    }

    public static long writeBytes(byte[] buf, String toFile) {
        if (TextUtils.isEmpty(toFile)) {
            return -1L;
        }
        File file = new File(toFile);
        // A bare name with no parent in the path returns -1.
        if (file.getParentFile() == null) {
            return -1;
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            file.createNewFile();
            out = new FileOutputStream(file);
            out.write(buf);
            out.close();
        } catch (IOException e) {
            LogUtils.logException(e);
            return -1L;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
        // The length is read back from disk after the write.
        return file.length();
    }

    public static boolean saveBitmapJpeg(Bitmap bm, String toFile, boolean isRecycle) {
        if (bm == null || TextUtils.isEmpty(toFile)) {
            return false;
        }
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(toFile));
            // The JPEG is written at quality 80, and the stream is closed and nulled so the
            // finally block does not close it again before EXIF editing reopens the file.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, os);
            os.close();
            os = null;

            /* 清除图片exif中的GPS信息 */
            try {
                ExifInterface exifInterface = new ExifInterface(toFile);
                // Blanks the GPS latitude and longitude in the saved file; a failure here is only
                // logged and the save still returns true.
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "");
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "");
                exifInterface.saveAttributes();
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            return true;
        } catch (IOException e) {

        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {

                }
            }
            // Runs in finally, so with isRecycle set the bitmap is recycled after a failed save
            // too.
            if (null != bm && isRecycle) {
                bm.recycle();
            }
        }

        return false;
    }

    /**
     * Returns toFile unchanged for a null bitmap or an empty path, null on an exception, and
     * otherwise the path actually written.
     */
    public static String saveBitmapPng(Bitmap bm, String toFile, boolean isRecycle) {
        if (null == bm || TextUtils.isEmpty(toFile)) {
            return toFile;
        }
        String destPath = toFile;
        // The check is case-sensitive, so a name ending "PNG" also goes through replaceExtension.
        if (!toFile.endsWith("png")) {
            destPath = StringUtils2.replaceExtension(toFile, "png");
        }
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(destPath));
            // PNG is lossless, so Android ignores the quality value of 80 here.
            bm.compress(Bitmap.CompressFormat.PNG, 80, os);

        } catch (Exception e) {
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {

                }
            }
            if (null != bm && isRecycle) {
                bm.recycle();
            }
        }

        return destPath;
    }
}
