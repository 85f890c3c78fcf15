package com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter;

import android.graphics.ColorMatrix;

/**
 * Frosted glass in grey: the frosted blur over a picture desaturated by the strength.
 */
public class FrostedGrayFilter extends FrostedGlassFilter {

    @Override
    protected ColorMatrix getColorMatrix(float intensity) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1.0f - intensity);
        return matrix;
    }
}
