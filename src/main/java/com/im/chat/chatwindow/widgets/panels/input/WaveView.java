/*
 * Draws rings that grow and fade, but only while an animator exists. startWave replaces any
 * running animator with an endless linear 0→1 loop. Each update of that loop stores progress and
 * invalidates the view. onDraw turns progress into the rings. stopWave, which also runs on detach,
 * cancels and drops the animator, so later draws paint nothing.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

/**
 * Ripple drawn behind the voice record button while recording: rings grow from the centre and
 * fade out. startWave starts the animation, stopWave stops it and clears the rings.
 */
public class WaveView extends View {
    private static final int RING_COUNT = 2;
    private static final long DURATION_MS = 1500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#4CAF50"));
    }

    public void startWave() {
        // Cancelling first means a repeated call never leaves an older animator still updating
        // progress next to the new one.
        stopWave();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopWave() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resetting progress and invalidating clears the rings on the next frame, because onDraw
        // returns at once while animator is null.
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator so it no longer keeps invalidating a view that has left the
        // window.
        stopWave();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The rings grow at most to the shorter half-side, so they stay inside the view.
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < RING_COUNT; i++) {
            // Each ring is shifted by i/RING_COUNT of a cycle and wraps with % 1. With two rings
            // at progress 0.7, they sit at 0.7 and 0.2 of maxRadius.
            float p = (progress + (float) i / RING_COUNT) % 1f;
            // Alpha falls linearly from 80 at the centre to 0 at full radius. At p = 0.7 it is
            // (int) (80 × 0.3) = 24.
            paint.setAlpha((int) (80 * (1f - p)));
            canvas.drawCircle(cx, cy, maxRadius * p, paint);
        }
    }
}
