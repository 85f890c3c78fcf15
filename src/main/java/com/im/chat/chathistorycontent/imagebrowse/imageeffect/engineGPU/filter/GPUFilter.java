package com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * An image effect with a strength set by the seek bar (progress 0..100). The base filter leaves
 * the picture as it is. A plain canvas stand-in for the GPU effect engine: subclasses give a
 * colour matrix or rework the pixels.
 */
public class GPUFilter {

    public static final int MAX_PROGRESS = 100;

    protected int progress = MAX_PROGRESS / 2;

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
    }

    /** Strength 0..1. */
    protected float getIntensity() {
        return (float) progress / MAX_PROGRESS;
    }

    /** Colour matrix of the effect at the given strength; null for none. */
    protected ColorMatrix getColorMatrix(float intensity) {
        return null;
    }

    /** A new bitmap: the source with the effect applied. */
    public Bitmap apply(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        ColorMatrix matrix = getColorMatrix(getIntensity());
        if (matrix != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }

    /** Releases what the filter holds; the canvas filters hold nothing beyond the heap. */
    public void destroy() {
    }
}
