/*
 * Paints a round check box into a host view's canvas. The host must forward attach and detach and
 * call draw. The progress value, from 0 to 1, drives the drawing: a ring shows while it is below 1
 * or while drawUnchecked is set, the filled circle grows with it, and a tick or number sits on
 * top. An animated setChecked runs progress from its current value over 200 ms, but only while
 * attached; otherwise it jumps. Each setter invalidates the parent view.
 */
package com.lorrotor.components;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import com.lorrotor.utilities.BaseAndroidUtilities;

/**
 * A round check box drawn into its parent view: a ring when unchecked, a filled circle with a tick
 * (or a number) when checked, growing in when checked with animation.
 */
public class CheckBoxBase {
    private View parentView;
    private final int size;
    private final Rect bounds = new Rect();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path checkPath = new Path();
    private int checkedColor = 0xFF2F80ED;
    private int uncheckedColor = 0xFFCCCCCC;
    private int checkColor = 0xFFFFFFFF;
    private boolean checked;
    private boolean drawUnchecked;
    private boolean attached;
    /**
     * The default of -1 means the tick is drawn.
     */
    private int num = -1;
    /**
     * 0 means unchecked and 1 means checked; values in between occur only while animating.
     */
    private float progress;
    private ValueAnimator animator;

    public CheckBoxBase(View parent, int size) {
        this.parentView = parent;
        this.size = size;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(BaseAndroidUtilities.dp(1.5f));
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeCap(Paint.Cap.ROUND);
        checkPaint.setStrokeWidth(BaseAndroidUtilities.dp(2));
        checkPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setParentView(View parent) {
        this.parentView = parent;
    }

    public int getSize() {
        return size;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    /** The fill of the checked circle, the ring when unchecked, and the tick or number. A -1 keeps a colour. */
    public void setColor(int checked, int unchecked, int check) {
        if (checked != -1) {
            checkedColor = checked;
        }
        if (unchecked != -1) {
            uncheckedColor = unchecked;
        }
        if (check != -1) {
            checkColor = check;
        }
        invalidate();
    }

    public void setDrawUnchecked(boolean drawUnchecked) {
        this.drawUnchecked = drawUnchecked;
        invalidate();
    }

    /** Shows the number instead of the tick while checked; 0 or less shows the tick. */
    public void setNum(int num) {
        this.num = num;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean animated) {
        // Cancelling first lets a new animation start from the current progress. For example,
        // unchecking halfway animates from 0.5 to 0 instead of jumping.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        this.checked = checked;
        float target = checked ? 1f : 0f;
        // A detached view would not draw the frames, so the value is set straight away.
        if (animated && attached) {
            animator = ValueAnimator.ofFloat(progress, target);
            animator.setDuration(200);
            animator.addUpdateListener(animation -> {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            progress = target;
            invalidate();
        }
    }

    public void onAttachedToWindow() {
        attached = true;
    }

    public void onDetachedFromWindow() {
        attached = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
            // Detaching mid-animation snaps to the final state, so the box is drawn correctly when
            // attached again.
            progress = checked ? 1f : 0f;
        }
    }

    private void invalidate() {
        if (parentView != null) {
            parentView.invalidate();
        }
    }

    public void draw(Canvas canvas) {
        // With no bounds set, the box is centred at size / 2 from the canvas origin.
        float cx = bounds.isEmpty() ? size / 2f : bounds.exactCenterX();
        float cy = bounds.isEmpty() ? size / 2f : bounds.exactCenterY();
        // The stroke width is subtracted so the ring stays inside size. For example, size 24 px
        // with a 3 px stroke gives a radius of 9.
        float radius = size / 2f - strokePaint.getStrokeWidth();
        // Once the box is fully checked the ring is hidden, unless drawUnchecked is set.
        if (drawUnchecked || progress < 1f) {
            strokePaint.setColor(uncheckedColor);
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
        if (progress <= 0f) {
            return;
        }
        fillPaint.setColor(checkedColor);
        // The fill grows from the centre; at progress 0.5 it is half the radius.
        canvas.drawCircle(cx, cy, radius * progress, fillPaint);
        checkPaint.setColor(checkColor);
        if (num > 0) {
            checkPaint.setStyle(Paint.Style.FILL);
            // The text size equals the radius, and the baseline is lowered by a third of the
            // radius so the digits sit near the centre.
            checkPaint.setTextSize(radius);
            canvas.drawText(String.valueOf(num), cx, cy + radius / 3, checkPaint);
            // Restoring STROKE keeps the next tick drawn as a line.
            checkPaint.setStyle(Paint.Style.STROKE);
        } else {
            checkPath.reset();
            // The tick's points are fractions of the radius, so it scales with size.
            checkPath.moveTo(cx - radius * 0.45f, cy);
            checkPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            checkPath.lineTo(cx + radius * 0.5f, cy - radius * 0.3f);
            canvas.drawPath(checkPath, checkPaint);
        }
    }

    private int backgroundType;

    /** Background style of the ring (the library's arc types); this stand-in draws each as the plain ring. */
    public void setDrawBackgroundAsArc(int type) {
        backgroundType = type;
        invalidate();
    }
}
