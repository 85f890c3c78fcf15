package com.lorrotor.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A blurred copy of a captured screen as a background: the capture is shrunk to an eighth and drawn
 * back over the bounds with filtering, which smears it.
 */
public class BlurBackupDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Bitmap blurred;

    public BlurBackupDrawable(Bitmap backup) {
        blurred = backup == null ? null : Bitmap.createScaledBitmap(backup,
                Math.max(1, backup.getWidth() / 8), Math.max(1, backup.getHeight() / 8), true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (blurred != null) {
            canvas.drawBitmap(blurred, null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
