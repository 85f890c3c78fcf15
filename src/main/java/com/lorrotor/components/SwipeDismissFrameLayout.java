/*
 * Intercepts a mostly horizontal rightward drag once it passes touch slop and every callback
 * allows it, then moves the frame with the finger and reports progress. On release it decides by
 * distance or fling speed, animates out to its width or back to 0, and notifies the callbacks when
 * the animation ends. downX, downY and swiping carry state from intercept to touch handling.
 */
package com.lorrotor.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.lorrotor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame that the user swipes to the right to dismiss: past a third of its width, or flung, it slides
 * out and its callbacks hear onDismissed; else it slides back and they hear onSwipeCanceled.
 */
public class SwipeDismissFrameLayout extends FrameLayout {

    /** Hears the swipe; canDismiss and onPreSwipeStart may refuse it. */
    public abstract static class Callback {
        public boolean canDismiss() {
            return true;
        }

        public boolean onPreSwipeStart(SwipeDismissFrameLayout layout, float dx, float dy) {
            return true;
        }

        public void onSwipeProgress(SwipeDismissFrameLayout layout, float dx, float dy) {
        }

        public void onSwipeCanceled(SwipeDismissFrameLayout layout) {
        }

        public void onDismissed(SwipeDismissFrameLayout layout) {
        }
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private final int touchSlop;
    private final int minFlingVelocity;
    private boolean swipeable = true;
    private boolean swiping;
    private float downX;
    private float downY;
    private VelocityTracker velocityTracker;

    public SwipeDismissFrameLayout(Context context) {
        this(context, null, 0);
    }

    public SwipeDismissFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeDismissFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Eight times the system minimum fling speed, in pixels per second, so only a fast flick
        // dismisses a short swipe.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
        setId(R.id.base_swipe_layout);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    public boolean isSwipeable() {
        return swipeable;
    }

    /** Whether the layout that a callback heard about is this one rather than a nested one. */
    public boolean selfDismiss(SwipeDismissFrameLayout layout) {
        return layout == this;
    }

    private boolean canDismiss() {
        for (Callback callback : callbacks) {
            if (!callback.canDismiss()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeable) {
            // When not swipeable the frame behaves as a plain FrameLayout.
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because the frame itself moves under the finger, and
                // view-relative x would shift with the translation.
                downX = ev.getRawX();
                downY = ev.getRawY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // Starts only for a rightward move beyond touch slop that is more than twice the
                // vertical movement, for example dx 40 with dy 15.
                if (!swiping && dx > touchSlop && dx > Math.abs(dy) * 2 && canDismiss()) {
                    boolean start = true;
                    for (Callback callback : callbacks) {
                        // &= keeps asking every callback even after one refuses; any refusal
                        // leaves swiping false.
                        start &= callback.onPreSwipeStart(this, dx, dy);
                    }
                    swiping = start;
                }
                break;
            default:
                break;
        }
        // Returning true takes the gesture from the children, which get a cancel, and later events
        // go to onTouchEvent.
        return swiping || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        // Leftward drags clamp to 0, so the frame never moves left of its place.
        float dx = Math.max(0, ev.getRawX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setTranslationX(dx);
                for (Callback callback : callbacks) {
                    callback.onSwipeProgress(this, dx, ev.getRawY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Units of 1000 give pixels per second, matching minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                // A cancel always slides back; an up dismisses past a third of the width (over 300
                // px on a 900 px frame) or on a rightward fling.
                boolean dismiss = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && (dx > getWidth() / 3f || velocityTracker.getXVelocity() > minFlingVelocity);
                velocityTracker.recycle();
                velocityTracker = null;
                swiping = false;
                finishSwipe(dismiss);
                break;
            default:
                break;
        }
        return true;
    }

    private void finishSwipe(boolean dismiss) {
        // Dismiss animates to the full width, off the right edge; otherwise the frame goes back to
        // 0, both in 150 ms.
        animate().translationX(dismiss ? getWidth() : 0).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view's animator keeps its listener, so it is cleared here to keep later
                // animations from notifying again.
                animate().setListener(null);
                // Iterates a copy so a callback may add callbacks while being notified.
                for (Callback callback : new ArrayList<>(callbacks)) {
                    if (dismiss) {
                        callback.onDismissed(SwipeDismissFrameLayout.this);
                    } else {
                        callback.onSwipeCanceled(SwipeDismissFrameLayout.this);
                    }
                }
            }
        }).start();
    }
}
