/*
 * Draws a 270-degree round-capped arc whose start angle follows the clock, and invalidates the
 * target view on each draw so the next frame comes with a new angle.
 */
package com.lorrotor.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

/** An endless loading arc drawn into a view at a given centre, turning while the view redraws. */
public class RadialLoadProgress {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int radius;
    private View targetView;

    public RadialLoadProgress(View targetView, int radius) {
        this.targetView = targetView;
        this.radius = radius;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setTargetView(View view) {
        targetView = view;
    }

    public void setStokeWidth(int width) {
        paint.setStrokeWidth(width);
    }

    public void setProgressColor(int color) {
        paint.setColor(color);
    }

    public void onDraw(Canvas canvas, int cx, int cy) {
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // One full turn per second: the millisecond remainder times 0.36 spans 0 to 359.64
        // degrees, so 250 ms gives 90.
        float angle = (SystemClock.uptimeMillis() % 1000) * 0.36f;
        canvas.drawArc(rect, angle, 270, false, paint);
        // Without a target the arc only moves when something else redraws.
        if (targetView != null) {
            targetView.invalidate();
        }
    }
}
