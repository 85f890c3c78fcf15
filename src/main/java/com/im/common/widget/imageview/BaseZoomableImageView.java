package com.im.common.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view drawn through a matrix: the base matrix places the bitmap in the view (or in given
 * bounds), the user matrix adds the user's zoom and pan on top.
 */
public class BaseZoomableImageView extends AppCompatImageView {

    protected static final float MAX_SCALE = 4f;

    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix userMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];

    /** The bitmap shown now. */
    protected Bitmap displayedBitmap;
    /** The first bitmap set, kept so the image can be restored after flips and turns. */
    protected Bitmap originBitmap;
    /** In crop mode the bitmap covers the bounds; otherwise it fits inside them. */
    protected boolean cropMode;
    private Rect placeBounds;

    public BaseZoomableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public BaseZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public static void mapPoints(Matrix matrix, float[] points) {
        matrix.mapPoints(points);
    }

    public float getMatrixValue(Matrix matrix, int whichValue) {
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    public Bitmap getImageBitmap() {
        return displayedBitmap;
    }

    public Bitmap getOriginBitmap() {
        return originBitmap;
    }

    /** The base placement followed by the user's zoom and pan. */
    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(userMatrix);
        return displayMatrix;
    }

    /** The user's zoom, 1 for the base placement. */
    public float getUserScale() {
        return getMatrixValue(userMatrix, Matrix.MSCALE_X);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmapInBounds(bitmap, null);
    }

    /**
     * Shows the bitmap placed in the bounds (the whole view when null) and drops the user's zoom
     * and pan.
     */
    public void setImageBitmapInBounds(Bitmap bitmap, Rect bounds) {
        displayedBitmap = bitmap;
        if (originBitmap == null) {
            originBitmap = bitmap;
        }
        placeBounds = bounds;
        super.setImageBitmap(bitmap);
        placeBitmap();
    }

    private void placeBitmap() {
        baseMatrix.reset();
        userMatrix.reset();
        Bitmap bitmap = displayedBitmap;
        int vw = getWidth();
        int vh = getHeight();
        if (bitmap != null && vw > 0 && vh > 0) {
            RectF target = placeBounds != null ? new RectF(placeBounds) : new RectF(0, 0, vw, vh);
            float sx = target.width() / bitmap.getWidth();
            float sy = target.height() / bitmap.getHeight();
            float scale = cropMode ? Math.max(sx, sy) : Math.min(sx, sy);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate(target.centerX() - bitmap.getWidth() * scale / 2f,
                    target.centerY() - bitmap.getHeight() * scale / 2f);
        }
        setImageMatrix(getImageViewMatrix());
    }

    /** Places the bitmap again in new bounds, e.g. once the view has its size. */
    protected void placeInBounds(Rect bounds) {
        placeBounds = bounds;
        placeBitmap();
    }

    public void panBy(float dx, float dy) {
        userMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /** Zooms by the factor around the point, keeping the user's zoom between 1 and MAX_SCALE. */
    protected void zoomBy(float factor, float centerX, float centerY) {
        float current = getUserScale();
        float target = Math.max(1f, Math.min(MAX_SCALE, current * factor));
        float applied = target / current;
        userMatrix.postScale(applied, applied, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
    }
}
