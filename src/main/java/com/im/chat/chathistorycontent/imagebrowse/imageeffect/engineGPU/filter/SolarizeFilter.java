/*
 * Applies a solarize effect in two passes: the base class first draws the source into a fresh
 * bitmap, then each row is read, every colour channel above a strength-based threshold is
 * inverted, alpha is kept, and the row is written back.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter;

import android.graphics.Bitmap;

/**
 * Solarize: colour channels above a threshold are inverted; more strength lowers the threshold.
 */
public class SolarizeFilter extends GPUFilter {

    @Override
    public Bitmap apply(Bitmap source) {
        Bitmap result = super.apply(source);
        int w = result.getWidth();
        int h = result.getHeight();
        // Strength 0 gives 255, so nothing inverts; the default progress 50 gives 191 (255 × 0.75,
        // truncated); full strength gives 127.
        int threshold = (int) (255 * (1.0f - 0.5f * getIntensity()));
        // One row buffer is reused for every line, so only width ints are held rather than the
        // whole picture.
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            result.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int c = row[x];
                int a = c >>> 24;
                int r = solarize((c >> 16) & 0xff, threshold);
                int g = solarize((c >> 8) & 0xff, threshold);
                int b = solarize(c & 0xff, threshold);
                row[x] = (a << 24) | (r << 16) | (g << 8) | b;
            }
            result.setPixels(row, 0, w, 0, y, w, 1);
        }
        return result;
    }

    private static int solarize(int value, int threshold) {
        // A value equal to the threshold is kept; with threshold 191, 200 becomes 55.
        return value > threshold ? 255 - value : value;
    }
}
