/*
 * A finished rectangle that shows the passed bitmap inside its rounded bounds. The rectangle is
 * filled as a mask in an offscreen layer, then the bitmap is drawn over rect with SRC_IN so it
 * survives only inside the mask.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.operations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PaintShape;
import com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PenMode;

public class PixelRectOperation extends PaintShape {
    public PixelRectOperation(RectF rect) {
        super(PenMode.PixelRect, rect);
    }

    @Override // com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PaintShape
    public void setupPaint(Paint paint) {
        paint.reset();
        paint.setFlags(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0.0f);
        // The fill color is replaced by bitmap pixels in the SRC_IN step, so only where the
        // rectangle was drawn matters.
        paint.setColor(-1);
    }

    @Override // com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PaintShape
    public void draw(Canvas canvas, Paint paint, RectF rect, float scale, Bitmap image) {
        setupPaint(paint);
        // The layer keeps the blend away from earlier canvas content; otherwise SRC_IN would use
        // everything already drawn as its mask.
        int cc = canvas.saveLayer(rect, null, 31);
        canvas.save();
        canvas.translate(rect.left, rect.top);
        canvas.scale(scale, scale);
        canvas.drawRoundRect(this.rect, 3.0f, 3.0f, paint);
        canvas.restore();
        if (image != null && !image.isRecycled()) {
            paint.setFilterBitmap(false);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // A null source rect stretches the whole bitmap into rect, the same space the
            // rectangle above was mapped into, so the pixels line up with the mask.
            canvas.drawBitmap(image, null, rect, paint);
        }
        canvas.restoreToCount(cc);
    }
}
