/*
 * Stand-in for the ZBar bar-code decoder (com.im.zbar; a JNI wrapper of the native libzbar). Decodes
 * the luminance (Y) plane of an NV21 frame with the served zxing reader instead.
 */
package com.im.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ZBarDecoder {

    /** The text of the code in the frame, or null when none is found. */
    public String decodeRaw(byte[] data, int width, int height) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height)
            return null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result == null ? null : result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
