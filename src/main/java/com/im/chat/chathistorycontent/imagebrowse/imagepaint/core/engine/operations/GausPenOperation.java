/*
 * A finished brush stroke that reveals the passed bitmap along its path. The stroke is painted as
 * a mask in an offscreen layer, then the bitmap is drawn with SRC_IN so only the masked pixels
 * remain. OperationCopier builds it from a live GausPen shape with a copied Path.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.operations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PaintShape;
import com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PenMode;

public class GausPenOperation extends PaintShape {
    public GausPenOperation(Path path, int color, float width) {
        super(path, PenMode.GausPen, color, width);
    }

    @Override // com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PaintShape
    public void setupPaint(Paint paint) {
        paint.reset();
        paint.setFlags(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getStrokeWidth());
        // Any color works here, because the SRC_IN step below replaces it with bitmap pixels and
        // keeps only the stroke's coverage.
        paint.setColor(Color.RED);
        paint.setPathEffect(new CornerPathEffect(20.0f));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override // com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PaintShape
    public void draw(Canvas canvas, Paint paint, RectF rect, float scale, Bitmap image) {
        setupPaint(paint);
        // The layer bounds the blend to rect so SRC_IN sees only the stroke, not what is already
        // on the canvas; restoreToCount then composites the result back.
        int cc = canvas.saveLayer(rect, null, 31);
        canvas.save();
        canvas.translate(rect.left, rect.top);
        canvas.scale(scale, scale);
        canvas.drawPath(this.path, paint);
        canvas.restore();
        // With no usable bitmap, the layer holds just the red stroke when it is composited.
        if (image != null && !image.isRecycled()) {
            paint.setFilterBitmap(false);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(image, null, rect, paint);
        }
        canvas.restoreToCount(cc);
    }
}
