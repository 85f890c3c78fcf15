/*
 * Draws a circular progress arc and a centred icon onto a canvas supplied by a host view's own
 * drawing. setValue either sets the value at once or starts a 200 ms linear animation from the
 * value currently shown. currentValue advances that animation from the uptime clock each time draw
 * asks for it. draw keeps invalidating the host while the animation runs, so the animation only
 * moves on while the host keeps calling draw. Bounds, offset, stroke width and icon size are only
 * stored by their setters and take effect at the next draw.
 */
package com.im.chat.chatwindow.widgets.progress;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import com.lorrotor.utilities.BaseAndroidUtilities;

/**
 * A ring progress drawn into a host view: an arc from the top, clockwise, over the progress
 * bounds, with an optional icon in the middle. Animated changes redraw the host until they end.
 */
public class ViewProgressIndicator implements ProgressCallback {

    /**
     * Length of an animated setValue, in uptime milliseconds.
     */
    private static final long ANIMATION_DURATION = 200L;

    private final View parent;
    private final RectF bounds = new RectF();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int offsetX;
    private int offsetY;
    private int state = STATE_IDLE;
    private boolean visible = true;
    private Drawable icon;
    /**
     * A value of zero or less falls back to the icon's intrinsic size.
     */
    private int iconWidth;
    private int iconHeight;

    /**
     * value is what is shown now. startValue and targetValue are the two ends of the running
     * animation, and animationStart is its start time.
     */
    private float value;
    private float startValue;
    private float targetValue;
    private long animationStart;
    private boolean animating;

    public ViewProgressIndicator(View parent) {
        this.parent = parent;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(BaseAndroidUtilities.dp(2));
        ringPaint.setColor(0xffffffff);
    }

    public void setStrokeWidth(float width) {
        ringPaint.setStrokeWidth(width);
    }

    /** Moves the whole indicator by x, y when drawn. */
    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public void setProgressBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void reset() {
        // Drops any animation and zeroes every value, so the next draw shows no arc. Nothing is
        // invalidated here.
        animating = false;
        value = 0;
        startValue = 0;
        targetValue = 0;
    }

    @Override
    public void setIcon(Drawable icon, boolean createNew, boolean animated) {
        this.icon = icon;
        invalidateParent();
    }

    @Override
    public void setVisible(boolean value) {
        visible = value;
        invalidateParent();
    }

    @Override
    public void draw(Canvas canvas) {
        // An empty RectF means no bounds have been set yet, so nothing is drawn until
        // setProgressBounds or setPadding supplies them.
        if (!visible || bounds.isEmpty()) {
            return;
        }
        float current = currentValue();
        canvas.save();
        canvas.translate(offsetX, offsetY);
        // Insetting by half the stroke keeps the stroke's outer edge inside the bounds. Bounds
        // 0..48 with a stroke of 4 give an arc rectangle of 2..46.
        float inset = ringPaint.getStrokeWidth() / 2f;
        RectF ring = new RectF(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        if (current > 0) {
            // The sweep starts at -90 degrees (twelve o'clock) and is clamped to a full circle. A
            // value of 0.25 sweeps 90 degrees, and 1.3 sweeps 360.
            canvas.drawArc(ring, -90, 360 * Math.min(1f, current), false, ringPaint);
        }
        if (icon != null) {
            // Size order: the size set by setSize, then the intrinsic size, then half the bounds
            // when either side is still unknown.
            int w = iconWidth > 0 ? iconWidth : icon.getIntrinsicWidth();
            int h = iconHeight > 0 ? iconHeight : icon.getIntrinsicHeight();
            if (w <= 0 || h <= 0) {
                w = (int) bounds.width() / 2;
                h = (int) bounds.height() / 2;
            }
            int cx = (int) bounds.centerX();
            int cy = (int) bounds.centerY();
            // The right edge is left + w rather than cx + w/2, so an odd size keeps its width.
            // With w = 25 and cx = 24, left is 12 and right is 37.
            icon.setBounds(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
            icon.draw(canvas);
        }
        canvas.restore();
        // While animating, each frame requests the next. currentValue clears animating once time
        // runs out, so the frame that reaches the target is the last one requested.
        if (animating) {
            invalidateParent();
        }
    }

    @Override
    public void setValue(float value, boolean animated) {
        if (animated) {
            // Starting from currentValue means a change in mid-animation continues from the arc as
            // drawn, instead of jumping back to the old value.
            startValue = currentValue();
            targetValue = value;
            animationStart = SystemClock.uptimeMillis();
            animating = true;
        } else {
            // A direct set also ends any running animation, so a later frame cannot overwrite this
            // value.
            animating = false;
            this.value = value;
            targetValue = value;
        }
        invalidateParent();
    }

    @Override
    public void setColor(int color) {
        ringPaint.setColor(color);
        invalidateParent();
    }

    /** The size the icon is drawn at. */
    @Override
    public void setSize(int width, int height) {
        iconWidth = width;
        iconHeight = height;
    }

    /** The progress bounds, as left, top, right and bottom. */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        setProgressBounds(left, top, right, bottom);
    }

    private float currentValue() {
        if (animating) {
            // t is the fraction of the duration elapsed. 100 ms into an animation from 0.2 to 0.6
            // gives t = 0.5 and a value of 0.4.
            float t = (SystemClock.uptimeMillis() - animationStart) / (float) ANIMATION_DURATION;
            if (t >= 1f) {
                // Once the time is up, the value snaps exactly to the target and the animation
                // ends.
                animating = false;
                value = targetValue;
            } else {
                value = startValue + (targetValue - startValue) * t;
            }
        }
        return value;
    }

    private void invalidateParent() {
        if (parent != null) {
            parent.invalidate();
        }
    }
}
