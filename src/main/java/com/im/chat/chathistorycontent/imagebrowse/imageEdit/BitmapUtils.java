/*
 * Creates bitmaps with each side raised to at least 1 pixel, because Bitmap.createBitmap rejects
 * zero or negative sizes.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit;

import android.graphics.Bitmap;

/**
 * Bitmap helpers of the image editor.
 */
public class BitmapUtils {

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), config);
    }
}
