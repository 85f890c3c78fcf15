/*
 * Custom view that draws the bitmap passed to its constructor at its own top-left origin, unscaled
 * and without a paint, on every draw pass.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BitmapView extends View {

    private Bitmap bitmap;

    public BitmapView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(bitmap, 0, 0, null);
    }
}
