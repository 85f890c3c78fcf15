package com.im.common.media;

/**
 * Sample sizes for BitmapDecoder: how far an image of a given size is scaled down when decoded.
 */
public class SampleSizeCalculator {

    /** Largest edge a decoded bitmap may have after adjustSampleSize (the usual GL texture limit). */
    private static final int MAX_EDGE = 4096;

    /**
     * Largest power of two that still keeps both decoded edges at or above the requested size.
     * Unknown sizes (0 or less) give 1.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (width <= 0 || height <= 0 || reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Raises the sample size until neither decoded edge exceeds MAX_EDGE.
     */
    public static int adjustSampleSize(int sampleSize, int width, int height) {
        int size = Integer.highestOneBit(Math.max(1, sampleSize));
        while (width / size > MAX_EDGE || height / size > MAX_EDGE) {
            size *= 2;
        }
        return size;
    }
}
