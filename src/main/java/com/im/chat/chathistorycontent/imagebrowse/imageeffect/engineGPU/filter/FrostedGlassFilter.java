/*
 * Blurs the base filter's output by shrinking it and scaling it back to full size with filtering.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter;

import android.graphics.Bitmap;

/**
 * Frosted glass: the picture blurred by scaling it down and up again; more strength, more blur.
 */
public class FrostedGlassFilter extends GPUFilter {

    @Override
    public Bitmap apply(Bitmap source) {
        Bitmap colored = super.apply(source);
        // Strength 0.5 gives a factor of 2 + 7 = 9, so 900×600 shrinks to 100×66.
        int factor = 2 + Math.round(14 * getIntensity());
        int w = Math.max(1, colored.getWidth() / factor);
        int h = Math.max(1, colored.getHeight() / factor);
        Bitmap small = Bitmap.createScaledBitmap(colored, w, h, true);
        Bitmap result = Bitmap.createScaledBitmap(small, colored.getWidth(), colored.getHeight(), true);
        // Intermediates are recycled only when they differ from the returned bitmap, since
        // createScaledBitmap may return its input unchanged.
        if (small != result) {
            small.recycle();
        }
        if (colored != result) {
            colored.recycle();
        }
        return result;
    }
}
