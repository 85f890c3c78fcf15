package com.im.chat.chathistorycontent.imagebrowse.imageEdit.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Renderer of the filter screen: draws the source bitmap into the TextureView's surface with the
 * PhotoFilterView's adjustments (highlights as brightness, contrast, saturation, warmth) applied
 * as a colour matrix, and renders the same at full size for saving. A plain canvas stand-in for
 * the GL filter engine.
 */
public class GlRenderer {

    private final PhotoFilterView filterView;
    private Surface surface;
    private Bitmap sourceBitmap;
    private int viewWidth;
    private int viewHeight;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public GlRenderer(SurfaceTexture surfaceTexture, Bitmap sourceBitmap, PhotoFilterView filterView) {
        this.surface = new Surface(surfaceTexture);
        this.sourceBitmap = sourceBitmap;
        this.filterView = filterView;
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    /**
     * Shows the filtered (or the original) picture; redraws only when this changes the view's
     * showOriginal flag.
     */
    public void setShowFiltered(boolean showFiltered) {
        if (filterView.showOriginal != showFiltered) {
            return;
        }
        filterView.showOriginal = !showFiltered;
        requestRender(false);
    }

    /**
     * Draws the current picture into the surface; while showOriginal is set, without filters.
     */
    public void requestRender(boolean sizeChanged) {
        if (surface == null || !surface.isValid() || !isUsable(sourceBitmap)) {
            return;
        }
        Canvas canvas = null;
        try {
            canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.BLACK, android.graphics.PorterDuff.Mode.SRC);
            int w = viewWidth > 0 ? viewWidth : canvas.getWidth();
            int h = viewHeight > 0 ? viewHeight : canvas.getHeight();
            paint.setColorFilter(filterView.showOriginal ? null : new ColorMatrixColorFilter(buildMatrix()));
            canvas.drawBitmap(sourceBitmap, null, new RectF(0, 0, w, h), paint);
        } catch (RuntimeException e) {
            // The surface went away between the check and the lock: nothing to draw on.
        } finally {
            if (canvas != null) {
                surface.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * The source bitmap at full size with the filters applied; null without a usable source.
     */
    public Bitmap captureBitmap() {
        if (!isUsable(sourceBitmap)) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint capturePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        capturePaint.setColorFilter(new ColorMatrixColorFilter(buildMatrix()));
        canvas.drawBitmap(sourceBitmap, 0, 0, capturePaint);
        return result;
    }

    public void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private static boolean isUsable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    private ColorMatrix buildMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(filterView.getSaturationValue());
        matrix.postConcat(saturation);

        float contrast = filterView.getContrastValue();
        float translate = (1.0f - contrast) * 128.0f;
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, translate,
                0, contrast, 0, 0, translate,
                0, 0, contrast, 0, translate,
                0, 0, 0, 1, 0}));

        float brightness = filterView.getHighlightsValue();
        matrix.postConcat(new ColorMatrix(new float[]{
                brightness, 0, 0, 0, 0,
                0, brightness, 0, 0, 0,
                0, 0, brightness, 0, 0,
                0, 0, 0, 1, 0}));

        // Warm shifts red up and blue down, cool the other way.
        float warmth = filterView.getWarmthValue() * 30.0f;
        matrix.postConcat(new ColorMatrix(new float[]{
                1, 0, 0, 0, warmth,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, -warmth,
                0, 0, 0, 1, 0}));
        return matrix;
    }
}
