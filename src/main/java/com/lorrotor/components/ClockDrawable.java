/*
 * Draws a ring with two hands from the centre of the bounds using one stroke paint, which also
 * takes the colour, alpha and colour filter.
 */
package com.lorrotor.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.lorrotor.utilities.BaseAndroidUtilities;

/** The small clock of a message still being sent: a ring with two hands. */
public class ClockDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClockDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(BaseAndroidUtilities.dp(1));
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        // The radius uses the shorter side minus the stroke width so the ring stays inside the
        // bounds. For example, 24×24 bounds with a 2 px stroke give r = 10.
        float r = Math.min(b.width(), b.height()) / 2f - paint.getStrokeWidth();
        canvas.drawCircle(cx, cy, r, paint);
        // The hands are fixed, one up at 0.6 r and one right at 0.45 r; they do not follow the
        // time.
        canvas.drawLine(cx, cy, cx, cy - r * 0.6f, paint);
        canvas.drawLine(cx, cy, cx + r * 0.45f, cy, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The clock is a 12 dp square.
        return BaseAndroidUtilities.dp(12);
    }

    @Override
    public int getIntrinsicHeight() {
        return BaseAndroidUtilities.dp(12);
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
        return PixelFormat.TRANSLUCENT;
    }
}
