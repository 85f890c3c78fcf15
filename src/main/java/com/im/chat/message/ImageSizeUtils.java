/*
 * Reads an image file's pixel width and height without decoding its pixels, and returns them as
 * {width, height}.
 */
package com.im.chat.message;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 获取图片的尺寸
 */
public class ImageSizeUtils {

    public static int[] getImageSize(File file) {
        FileInputStream fis = null;
        BitmapFactory.Options opts = null;
        try {
            fis = new FileInputStream(file);
            opts = new BitmapFactory.Options();
            // Only the header is read, so the sizes are filled into opts and no bitmap is
            // allocated.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fis, null, opts);
            int[] imgSize = new int[]{opts.outWidth, opts.outHeight};
            return imgSize;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when the file cannot be opened, which gives {0, 0}. The finally block
        // closes the stream on both paths.
        return new int[]{0, 0};
    }
}
