package com.im.common.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.lorrotor.ApplicationLoader;

/**
 * Bitmap helpers that honour the EXIF orientation of a photo: the decoded bitmap is turned upright,
 * and the size is given as shown (width and height swapped for a quarter turn).
 */
public class BitmapLoader {

    public static Bitmap decodeResource(int resId) {
        return BitmapFactory.decodeResource(ApplicationLoader.getContext().getResources(), resId);
    }

    /** bitmap, decoded from path, turned the way the file's EXIF orientation says; the same bitmap without one. */
    public static Bitmap load(String path, Bitmap bitmap) {
        int degrees = rotation(path);
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** {width, height} as the photo is shown, or null when it can't be read. */
    public static int[] decodeImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int degrees = rotation(path);
        return degrees == 90 || degrees == 270
                ? new int[]{options.outHeight, options.outWidth}
                : new int[]{options.outWidth, options.outHeight};
    }

    private static int rotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
