/*
 * Writes an edit result's bitmaps into a per-user image folder and records the saved paths on the
 * same result. Each bitmap is saved as PNG when the original file's type reads as PNG, otherwise
 * as JPEG, under a name stamped with the current time.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.util;

import android.graphics.Bitmap;

import com.im.chat.chathistorycontent.imagebrowse.util.ImageEditHelper;
import com.im.common.media.file.FilePathUtils;
import com.im.main.CurrentUser;

import imageedit.EditResult;

import java.io.File;

public class ImageEditUtils {
    public static final int MAX_IMAGE_SIZE = 1280;
    public static final float BRUSH_SIZE_SMALL = 30.008888F;
    public static final float BRUSH_SIZE_MEDIUM = 66.41778F;
    public static final float BRUSH_SIZE_LARGE = 102.826675F;
    public static final float BRUSH_SIZE_MIN = 20.0F;

    public static String getImageDir() {
        // Creates the folder when it is missing, then returns its path.
        String dir = FilePathUtils.getOrCreateTypeDir(0, CurrentUser.getUserId()) + "image" + File.separator;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    public static EditResult saveEditedImages(EditResult result) {
        if (result != null) {
            String dir = getImageDir();
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            // Recycled or missing bitmaps are skipped, and a failed save also leaves the matching
            // path field untouched.
            if (result.bitmap != null && !result.bitmap.isRecycled()) {
                String imageName = "imageEdit_" + System.currentTimeMillis() + ".jpg";
                // Example: an original whose type reads as png gives imageEdit_<millis>.png saved
                // as PNG; any other type keeps the .jpg name and JPEG.
                if ("PNG".equalsIgnoreCase(ImageEditHelper.getImageType(result.oriFilePath))) {
                    format = Bitmap.CompressFormat.PNG;
                    imageName = "imageEdit_" + System.currentTimeMillis() + ".png";
                }
                if (ImageEditHelper.saveBitmapToFile(result.bitmap, dir, imageName, true, format)) {
                    result.bitmapPath = dir + imageName;
                }
            }
            // The blurred bitmap gets its own faceBlur prefix, so its file name never matches the
            // main image's even within the same millisecond.
            if (result.blurBitmap != null && !result.blurBitmap.isRecycled()) {
                String imageName2 = "imageEdit_faceBlur_" + System.currentTimeMillis() + ".jpg";
                if ("PNG".equalsIgnoreCase(ImageEditHelper.getImageType(result.oriFilePath))) {
                    format = Bitmap.CompressFormat.PNG;
                    imageName2 = "imageEdit_faceBlur_" + System.currentTimeMillis() + ".png";
                }
                if (ImageEditHelper.saveBitmapToFile(result.blurBitmap, dir, imageName2, true, format)) {
                    result.blurBitmapPath = dir + imageName2;
                }
            }
        }
        // Returns the same object it was given, or null when given null.
        return result;
    }
}
