/*
 * A finished rectangle filled with its own color and drawn straight onto the canvas, with no layer
 * or image blending.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.operations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PaintShape;
import com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PenMode;

public class ColorRectOperation extends PaintShape {
    public ColorRectOperation(RectF rect, int color) {
        super(PenMode.ColorRect, rect);
        this.color = color;
    }

    @Override // com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PaintShape
    public void setupPaint(Paint paint) {
        // reset drops anything an earlier draw left on the paint, such as the SRC_IN xfermode the
        // masked shapes set, so this fill draws normally.
        paint.reset();
        paint.setFlags(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0.0f);
        paint.setColor(getColor());
    }

    @Override // com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PaintShape
    public void draw(Canvas canvas, Paint paint, RectF rect, float scale, Bitmap image) {
        setupPaint(paint);
        canvas.save();
        // this.rect is in image coordinates; translating to the target rect's origin and scaling
        // maps it to the canvas, and the 3-unit corner radius is scaled with it.
        canvas.translate(rect.left, rect.top);
        canvas.scale(scale, scale);
        canvas.drawRoundRect(this.rect, 3.0f, 3.0f, paint);
        canvas.restore();
    }
}
