/*
 * Holds the shape being drawn right now and grows it from touch points. In the two rectangle
 * modes, begin and lineTo stretch a RectF from the start point to the latest point. In other modes
 * they build a smoothed Path, and only GausPen mode is painted here, as a stroke mask filled with
 * image pixels. copy turns the live shape into a separate operation through OperationCopier.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.operations.OperationCopier;

public class PenPath extends PaintShape {
    /**
     * Integer.MIN_VALUE means no tag, and both begin and clear restore it, so matchesTag only
     * succeeds for a tag set after the current shape started.
     */
    private int tag = Integer.MIN_VALUE;
    private float lastX = 0.0f;
    private float lastY = 0.0f;
    private OperationCopier copier = new OperationCopier();

    public void clear() {
        this.path.reset();
        this.tag = Integer.MIN_VALUE;
        this.rect = null;
    }

    /**
     * Rect modes get a zero-size rect at the start point. Other modes reset the path and keep the
     * point as the control for the first lineTo.
     */
    public void begin(float value0, float value1) {
        if (getMode() == PenMode.ColorRect || getMode() == PenMode.PixelRect) {
            this.rect = new RectF(value0, value1, value0, value1);
        } else {
            this.path.reset();
            this.path.moveTo(value0, value1);
            this.lastX = value0;
            this.lastY = value1;
        }
        this.tag = Integer.MIN_VALUE;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    @Override // com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PaintShape
    public void setupPaint(Paint paint) {
    }

    @Override // com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PaintShape
    public void draw(Canvas canvas, Paint paint, RectF rect, float scale, Bitmap image) {
        // The path is drawn into an offscreen layer over rect, then the image is drawn with SRC_IN
        // so its pixels appear only where the stroke painted; the red color only sets coverage.
        if (!hasNoPoints() && getMode() == PenMode.GausPen) {
            paint.reset();
            paint.setFlags(1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getStrokeWidth());
            paint.setColor(Color.RED);
            paint.setPathEffect(new CornerPathEffect(20.0f));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            int cc = canvas.saveLayer(rect, null, 31);
            canvas.save();
            canvas.translate(rect.left, rect.top);
            canvas.scale(scale, scale);
            canvas.drawPath(this.path, paint);
            canvas.restore();
            if (image != null && !image.isRecycled()) {
                paint.setFilterBitmap(false);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(image, null, rect, paint);
            }
            canvas.restoreToCount(cc);
        }
    }

    /**
     * Returns a new operation with its own copy of the geometry, or null for modes OperationCopier
     * does not handle.
     */
    public PaintShape copy() {
        return this.copier.copy(this);
    }

    /**
     * A rect shape counts as drawn as soon as begin ran, even at zero size; a path counts only
     * after lineTo adds a curve, since a lone moveTo leaves it empty.
     */
    public boolean hasNoPoints() {
        if (getMode() == PenMode.ColorRect || getMode() == PenMode.PixelRect) {
            return this.rect == null;
        }
        return this.path.isEmpty();
    }

    public boolean matchesTag(int tag) {
        return this.tag == tag;
    }

    public void lineTo(float value0, float value1) {
        if (getMode() == PenMode.ColorRect || getMode() == PenMode.PixelRect) {
            this.rect.right = value0;
            this.rect.bottom = value1;
            return;
        }
        // Smooth the stroke with a quadratic curve ending at the midpoint
        this.path.quadTo(this.lastX, this.lastY, (this.lastX + value0) / 2.0f, (this.lastY + value1) / 2.0f);
        // The raw point becomes the next control point. Example: from last (0,0), lineTo(10,0)
        // curves to (5,0) with control (0,0), then lineTo(10,10) uses control (10,0) and ends at
        // (10,5), so the path trails the finger by half a segment.
        this.lastX = value0;
        this.lastY = value1;
    }
}
