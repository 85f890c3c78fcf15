/*
 * Converts pixel data between packed RGB ints, NV21 byte buffers and Bitmaps, and inverts raw
 * bytes. The NV21 buffers used here are width*height*3/2 bytes: a full Y plane followed by
 * interleaved V,U bytes, one pair per 2x2 block. argbToNv21 produces such a buffer, rotateNv21
 * turns it a quarter turn, and nv21ToBitmap decodes it. The caller must pass the same width and
 * height that the buffer was built with; after rotation the width and height swap.
 */
package com.im.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageConverter {
    private static final String TAG = "q0";

    /**
     * Replaces each byte in place with 255 minus its unsigned value, e.g. 0x10 becomes 0xEF; a
     * null array returns unchanged.
     */
    public static void invertBytes(@NonNull byte[] bytes) {
        if (bytes == null) {
            return;
        }
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte)(0xff - (bytes[i] & 0xff));
        }
    }

    public static byte[] argbToNv21(int[] aRGB, int width, int height) {
        if (aRGB == null || aRGB.length == 0) {
            LogUtils.error(TAG, "colorConvertRGB_YUV_NV21: error aRGB == null || aRGB.length == 0");
            return null;
        }
        if (width <= 0 || height <= 0) {
            LogUtils.error(TAG, "colorConvertRGB_YUV_NV21: error width <= 0 || height <= 0");
            return null;
        }
        // Y takes width*height bytes and chroma half that, e.g. a 4x2 image needs 8 + 4 = 12
        // bytes.
        int yuvSize = width * height * 3 / 2;
        byte[] yuv = new byte[yuvSize];
        // The interleaved V and U values are written after the Y plane.
        int hasDetectedBitmapSize = width * height;
        // writeTo walks the Y plane one byte per pixel, while readFrom indexes the input pixel and
        // also selects which pixels emit chroma.
        int writeTo = 0;
        int readFrom = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // Only the low 24 bits are read, so alpha is ignored; the array needs at least
                // width*height entries.
                int r = (aRGB[readFrom] & 0xff0000) >> 16;
                int g = (aRGB[readFrom] & 0xff00) >> 8;
                int b = (aRGB[readFrom] & 0xff) >> 0;
                // well known RGB to YUV algorithm
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                // NV21 has a plane of Y and interleaved planes of UV each sampled by a factor of 2
                yuv[writeTo++] = (byte) ((y < 0) ? 0 : ((y > 255) ? 255 : y));
                // Chroma is written only on even rows at even pixel indices; for a 4x2 image,
                // pixels 0 and 2 of row 0 write V,U at 8-9 and 10-11, and row 1 writes none.
                if (hasDetectedBitmapSize < yuv.length) {
                    if (j % 2 == 0 && readFrom % 2 == 0) {
                        if (hasDetectedBitmapSize < yuv.length - 1) {
                            // V comes before U, as NV21 requires; both are clamped to 0..255 like
                            // Y.
                            yuv[hasDetectedBitmapSize++] = (byte) ((v < 0) ? 0 : ((v > 255) ? 255 : v));
                            yuv[hasDetectedBitmapSize++] = (byte) ((u < 0) ? 0 : ((u > 255) ? 255 : u));
                        } else {
                            break;
                        }
                    }
                } else {
                    // The chroma area is full, so only the Y value is written for this pixel
                    readFrom++;
                    continue;
                }
                readFrom++;
            }
        }
        return yuv;
    }

    public static byte[] rotateNv21(byte[] yuv, int imageWidth, int imageHeight) {
        if (yuv == null || yuv.length == 0 || imageWidth <= 0 || imageHeight <= 0) {
            return null;
        }
        byte[] yuv2 = new byte[imageWidth * imageHeight * 3 / 2];
        // Rotate the Y luma
        int i = 0;
        // Output row x is input column x read from bottom to top, a clockwise quarter turn; a 2x2
        // Y block [a b; c d] becomes [c a; d b].
        for (int x = 0; x < imageWidth; x++) {
            for (int y = imageHeight - 1; y >= 0; y--) {
                yuv2[i] = yuv[y * imageWidth + x];
                i++;
            }
        }
        // Rotate the U and V color components
        int to = imageWidth * imageHeight * 3 / 2 - 1;
        int heightOffset = imageWidth * imageHeight;
        for (int x = imageWidth - 1; x > 0; x = x - 2) {
            for (int y = 0; y < imageHeight / 2; y++) {
                yuv2[to--] = yuv[heightOffset + imageWidth * y + x];
                yuv2[to--] = yuv[heightOffset + imageWidth * y + (x - 1)];
            }
        }
        return yuv2;
    }

    public static Bitmap nv21ToBitmap(byte[] nv21, int w, int h) {
        if (nv21 == null || nv21.length == 0) {
            LogUtils.error(TAG, "nv21ToBitmap: error yuv == null || yuv.length == 0");
            return null;
        }
        if (w <= 0 || h <= 0) {
            LogUtils.error(TAG, "nv21ToBitmap: error width <= 0 || height <= 0");
            return null;
        }
        Bitmap bitmap;
        // Null strides let YuvImage derive the row strides from the width.
        YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, w, h, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The Bitmap comes from a JPEG round trip at quality 80, so its pixels are lossy compared
        // with the NV21 input.
        yuvImage.compressToJpeg(new Rect(0, 0, w, h), 80, stream);
        bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
        // A close failure is only logged; the decoded bitmap is still returned.
        try {
            stream.close();
        } catch (IOException e) {
            LogUtils.errorWithThrowable(TAG, "nv21ToBitmap: exception", e);
        }
        return bitmap;
    }
}
