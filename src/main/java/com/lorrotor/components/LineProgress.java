/*
 * Keeps a size, two colours and a progress set by its owner, and paints into any canvas at the
 * origin: a rounded track over the full width, then the done part from the left edge. Nothing is
 * drawn until setSize has been called.
 */
package com.lorrotor.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** A thin rounded progress line drawn into a view: the track, then the done part over it. */
public class LineProgress {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int width;
    private int height;
    private int trackColor;
    private int progressColor;
    private float progress;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setColors(int trackColor, int progressColor) {
        this.trackColor = trackColor;
        this.progressColor = progressColor;
    }

    /** From 0 to 1. */
    public void setProgress(float progress) {
        // Values outside 0..1 are clamped, so the bar never runs past the track.
        this.progress = Math.max(0f, Math.min(1f, progress));
    }

    public int getWidth() {
        return width;
    }

    public void draw(Canvas canvas) {
        // Half the height as the corner radius gives pill-shaped ends.
        float radius = height / 2f;
        paint.setColor(trackColor);
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(progressColor);
        // For example, a width of 200 at progress 0.25 fills 50 px.
        rect.set(0, 0, width * progress, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
