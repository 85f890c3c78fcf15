/*
 * Draws a 270-degree arc centred in the view, with the diameter taken from size. Its start angle
 * grows with the time since construction. Each draw schedules the next frame, so the arc keeps
 * turning while the view is drawn.
 */
package com.zenlenix.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

/**
 * An endless loading spinner: an arc of the progress colour that turns round the centre of the view.
 */
public class RadialProgressView extends View {
    /**
     * 0.36 degrees per millisecond is one full turn every 1000 ms.
     */
    private static final float DEGREES_PER_MS = 0.36f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int size;
    private long startTime;

    public RadialProgressView(Context context) {
        super(context);
        // Defaults to 40 dp with a 3 dp stroke; setSize later takes pixels, not dp.
        size = Math.round(40 * context.getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFF2F80ED);
        startTime = SystemClock.uptimeMillis();
    }

    /** The diameter of the spinner in pixels. */
    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    public void setProgressColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getMeasuredWidth() / 2f;
        float cy = getMeasuredHeight() / 2f;
        float radius = size / 2f;
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // After 2500 ms: 2500 * 0.36 = 900, and 900 % 360 = 180 degrees.
        float angle = ((SystemClock.uptimeMillis() - startTime) * DEGREES_PER_MS) % 360;
        // A 270-degree sweep leaves a 90-degree gap that turns with the arc.
        canvas.drawArc(rect, angle, 270, false, paint);
        postInvalidateOnAnimation();
    }
}
