/*
 * Draws a round check box. setChecked stores the state at once and drives a progress value from 0
 * to 1, either instantly or through a 150 ms animator. onDraw turns progress into the green disc's
 * radius and the tick's opacity, so the look trails isChecked while animating.
 */
package com.im.chat.chatwindow.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round check box drawn in code: a grey ring when off, a green disc with a white tick when on. The
 * change can be animated.
 */
public class CheckBoxView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean checked;
    /**
     * Ranges 0..1. It sets both the green disc's radius and the tick's alpha.
     */
    private float progress;
    private ValueAnimator animator;

    public CheckBoxView(Context context) {
        this(context, null);
    }

    public CheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    public void toggle() {
        setChecked(!checked, true);
    }

    public void setChecked(boolean checked, boolean animated) {
        this.checked = checked;
        // Cancelling keeps two animators from fighting. The new one starts from the current
        // progress, so a fast second toggle reverses smoothly instead of jumping.
        if (animator != null) {
            animator.cancel();
        }
        float target = checked ? 1f : 0f;
        if (!animated) {
            progress = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(progress, target).setDuration(150);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float r = Math.min(w, h) / 2f;
        // A 48 px view gives r 24 and stroke 4. The ring's radius of r − stroke/2 keeps the stroke
        // inside the bounds.
        float stroke = Math.max(2f, r / 6f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.rgb(0x99, 0x99, 0x99));
        canvas.drawCircle(w / 2f, h / 2f, r - stroke / 2f, paint);
        if (progress <= 0f) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x26, 0xB3, 0x6D));
        canvas.drawCircle(w / 2f, h / 2f, r * progress, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // Set after setColor, because setColor also replaces the alpha.
        paint.setAlpha((int) (255 * progress));
        tick.reset();
        // Tick points are offsets from the centre scaled by r, so the tick grows with the view.
        tick.moveTo(w / 2f - r * 0.45f, h / 2f);
        tick.lineTo(w / 2f - r * 0.1f, h / 2f + r * 0.35f);
        tick.lineTo(w / 2f + r * 0.45f, h / 2f - r * 0.3f);
        canvas.drawPath(tick, paint);
        paint.setAlpha(255);
    }
}
