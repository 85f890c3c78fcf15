package com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter;

import android.graphics.ColorMatrix;

/**
 * Warmer: red and green lifted, blue lowered, by the strength.
 */
public class WarmerFilter extends GPUFilter {

    @Override
    protected ColorMatrix getColorMatrix(float intensity) {
        float shift = 40.0f * intensity;
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, shift,
                0, 1, 0, 0, shift * 0.4f,
                0, 0, 1, 0, -shift,
                0, 0, 0, 1, 0});
    }
}
