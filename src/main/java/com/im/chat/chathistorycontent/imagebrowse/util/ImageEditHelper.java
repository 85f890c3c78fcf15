/*
 * Helpers for image editing. They detect a file's format from its first bytes, start the
 * background face-blur pipeline that answers through ImageEditCallback, and write edited bitmaps
 * to per-user directories. Every save goes through saveBitmapToFile, which judges success by
 * whether a non-empty regular file exists afterwards.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.LogUtils;
import com.im.chat.chathistorycontent.bean.FaceDetectBean;
import com.im.common.activity.BaseUI;
import com.im.common.media.file.FilePathUtils;
import com.im.common.string.StringUtils2;
import com.im.main.CurrentUser;
import com.im.setting.dataManager.SettingsManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import imageedit.EditResult;
import imageedit.ImageEditResult;

/**
 * 图片编辑上下文辅助
 */
public class ImageEditHelper {

    /**
     * Tag given to the task runner in prepareEditedImage, so FaceBlurTask runs are grouped under
     * this name.
     */
    private static final String editThreadPoolName = "image_edit_thread_pool";

    /**
     * A random UUID with its dashes stripped, giving 32 hex characters; used as a unique file name
     * for each saved bitmap.
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Reads the first 10 bytes and tests signatures in a fixed order: GIF, PNG, JFIF, then JPG.
     * Because JFIF is tested first, a JPEG with a JFIF header reports "JFIF", not "JPG". Reads of
     * fewer than 10 bytes, unreadable paths and unknown signatures all return an empty string.
     */
    public static String getImageType(String imagePath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imagePath);
            byte[] buf = new byte[10];
            int bytesRead = fis.read(buf);
            fis.close();

            if (bytesRead != 10)
                return ""; // 没有读到所需字节数，无法判断类型

            // GIF - starts with "GIF" (in Ascii)
            if (buf[0] == 'G' && buf[1] == 'I' && buf[2] == 'F') {
                return "GIF";
            }

            // PNG - "PNG" at offset 1
            if (buf[1] == 'P' && buf[2] == 'N' && buf[3] == 'G') {
                return "PNG";
            }

            // JFIF - "JFIF" at offset 6 (after SOI+APP0)
            if (buf[6] == 'J' && buf[7] == 'F' && buf[8] == 'I'
                    && buf[9] == 'F') {
                return "JFIF";
            }

            // JPG - starts with 0xFF, 0xD8, 0xFF
            if (buf[0] == (byte) 0xFF && buf[1] == (byte) 0xd8 && buf[2] == (byte) 0xff) {
                return "JPG";
            }
        } catch (Exception e) {
            return "";
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    LogUtils.logException(e1);
                }
            }

        }
        return "";
    }

    public static boolean isPngFile(String filePath) {
        return !StringUtils2.isEmpty(filePath) && "PNG".equalsIgnoreCase(getImageType(filePath));
    }

    public static void prepareEditedImage(String imagePath, FaceDetectBean faceBean, ImageEditCallback callback) {
        // An empty path reports onEmpty at once on the calling thread. Otherwise the work moves to
        // FaceBlurTask, whose outcomes are posted to the main thread.
        if (StringUtils2.isEmpty(imagePath)) {
            callback.onEmpty();
            return;
        }
        new FaceBlurTask(imagePath, callback, faceBean).setTag(editThreadPoolName).start();
    }

    /**
     * Receives the pipeline's outcome: onResult with the filled ImageEditResult, or onEmpty when
     * the path is empty, the file is missing or a bean step fails.
     */
    public interface ImageEditCallback {

        void onResult(ImageEditResult result);

        void onEmpty();
    }

    public static boolean saveBitmapToFile(Bitmap bmp, String path, String filename, boolean customQuality, Bitmap.CompressFormat mCompressFormat) {
        // Returns false without touching the disk for a null bitmap or an empty directory or name.
        // The name is appended to path by plain concatenation, so path must already end with a
        // separator.
        if (bmp == null || TextUtils.isEmpty(path) || TextUtils.isEmpty(filename)) {
            return false;
        }
        //将要保存图片的路径
        BufferedOutputStream bos = null;
        try {
            File destDir = new File(path);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            bos = new BufferedOutputStream(new FileOutputStream(path + filename));
            // Quality is fixed at 80, which shapes JPEG output; PNG is lossless and ignores it.
            bmp.compress(mCompressFormat, 80, bos);
            bos.flush();
            bos.close();
            bos = null;
        } catch (FileNotFoundException e) {
            return false;
        } catch (Exception ignored) {
            return false;
        } catch (Throwable t) {
            // 出现Error时，若文件已成功写入则仍视为成功
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
                bos = null;
            }
            // Errors such as OutOfMemoryError land here. The stream is closed first so the file
            // size is final, then the error is rethrown unless a non-empty file was written, in
            // which case the save counts as success.
            if (!AppFileUtils.isRegularFile(path + filename) || AppFileUtils.getFileSize(path + filename) <= 0) {
                throw t;
            }
            return true;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Caught exceptions return false above; after a completed write the result depends only
        // on what reached the disk.
        return AppFileUtils.isRegularFile(path + filename) && AppFileUtils.getFileSize(path + filename) > 0;
    }

    public static EditResult saveResultBitmaps(EditResult result, boolean isPng) {
        // A null result, or one without a main bitmap, is returned unchanged, so blurBitmap is not
        // saved in that case either.
        if (result == null || result.bitmap == null) {
            return result;
        }
        try {
            // Prefers the cache directory for the current user and chat, and falls back to the
            // user's type-0 directory plus an image subfolder when that is empty.
            String imagePath = ImageFileHelper.getImageCacheDir(CurrentUser.getUserId(), BaseUI.getCurrentChatId());
            if (TextUtils.isEmpty(imagePath)) {
                imagePath = FilePathUtils.getOrCreateTypeDir(0, CurrentUser.getUserId()) + "image" + File.separator;
            }
            File destDir = new File(imagePath);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            Bitmap.CompressFormat mCompressFormat = isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            // Recycled bitmaps are skipped. Each path field is set only when its own save
            // succeeds, so one can be filled while the other keeps its earlier value.
            if (result.bitmap == null || result.bitmap.isRecycled()) {
                //do nothing
            } else {
                String outPath = generateUuid() + (isPng ? ".png" : ".jpg");
                if (saveBitmapToFile(result.bitmap, imagePath, outPath, true, mCompressFormat)) {
                    result.bitmapPath = imagePath + outPath;
                }
            }
            if (result.blurBitmap == null || result.blurBitmap.isRecycled()) {
                // do nothing
            } else {
                String outPath = generateUuid() + (!isPng ? ".jpg" : ".png");
                if (saveBitmapToFile(result.blurBitmap, imagePath, outPath, true, mCompressFormat)) {
                    result.blurBitmapPath = imagePath + outPath;
                }
            }
        } catch (Exception x) {
            // The exception is logged and the result is still returned, carrying whatever paths
            // were set before it.
            LogUtils.logException(x);
        }
        return result;
    }

    /**
     * Image编辑用bitmap落盘为临时图片
     *
     * @param isPng               是否为png类型
     * @param fromImageBrowseMenu 传给保存方法的质量标记
     * @return path <b>NonNull</b> or <b>NULL</b>
     */
    public static String saveBitmapToTempFile(Bitmap bitmap, boolean isPng, boolean fromImageBrowseMenu) {
        try {
            String destDirPath;
            // A setting picks the directory: type 10 with an image subfolder, or type 3. The name
            // uses the current milliseconds, so two saves of the same format in one millisecond
            // write the same file. Returns the absolute path on success and null otherwise,
            // including for a null or recycled bitmap.
            if (SettingsManager.getInstance().useCacheImageDir()) {
                destDirPath = FilePathUtils.getOrCreateTypeDir(10, CurrentUser.getUserId()) + "image" + File.separator;
            } else {
                destDirPath = FilePathUtils.getOrCreateTypeDir(3, CurrentUser.getUserId());
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                String fileName = "imageEdit-" + System.currentTimeMillis();
                Bitmap.CompressFormat mCompressFormat;
                if (isPng) {
                    mCompressFormat = Bitmap.CompressFormat.PNG;
                    fileName += ".png";
                } else {
                    mCompressFormat = Bitmap.CompressFormat.JPEG;
                    fileName += ".jpg";
                }
                if (saveBitmapToFile(bitmap, destDirPath, fileName, fromImageBrowseMenu, mCompressFormat)) {
                    File tempFile = new File(destDirPath, fileName);
                    return tempFile.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }
}
