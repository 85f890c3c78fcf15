/*
 * Lets a subclass make a screen the user drags right to dismiss. When canSlide() is true,
 * construction adds a translucent black shade, and touch handling moves the second child sideways
 * while fading the shade. onInterceptTouchEvent claims a rightward drag and onTouchEvent follows
 * the finger. On release, animateTo either snaps the content back to 0 or slides it to screenWidth
 * and then calls the SlideCallback. The dragging flag, the down point and the VelocityTracker are
 * shared by both touch methods and are reset on each up or cancel.
 */
package com.zenlenix.customView;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SlideViewContainer extends FrameLayout {

    /**
     * Shade alpha, out of 255, when the content sits at offset 0; applySlideOffset scales it
     * linearly down to 0 at screenWidth.
     */
    private static final int MAX_SHADE_ALPHA = 120;
    /**
     * Time in ms for a slide across the full screen width; animateTo scales it by the distance
     * travelled and halves it for flings.
     */
    private static final long ANIMATION_DURATION_MS = 500;

    private VelocityTracker velocityTracker;
    private ValueAnimator animator;
    private View contentView;
    private View shadeView;
    /**
     * Raw screen point of the last reference event: set on down by onInterceptTouchEvent, then
     * moved to each new event while dragging, so each MOVE adds only its own step.
     */
    private float downX;
    private float downY;
    private int touchSlop;
    private boolean dragging;
    /**
     * Set once from canSlide() during construction, and turned off in onSizeChanged when the child
     * count is not two; while false every touch method skips the slide logic.
     */
    private boolean slideEnabled;
    private int screenWidth;
    private float flingVelocityThreshold;
    private SlideCallback callback;

    public interface SlideCallback {
        void onSlideFinished();
    }

    public SlideViewContainer(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * Moves the content by offset pixels and sets the shade alpha to 120 * (screenWidth - offset)
     * / screenWidth. For example, on a 1080 px screen an offset of 540 gives alpha 60. Callers
     * keep offset within 0..screenWidth, so alpha stays within 0..120.
     */
    private void applySlideOffset(float offset) {
        contentView.setTranslationX(offset);
        int alpha = (int) ((float) MAX_SHADE_ALPHA * (screenWidth - offset) / screenWidth);
        shadeView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
    }

    private void initViews() {
        // canSlide() is read here, from the super constructor, so an override must not depend on
        // the subclass's own fields; when it returns false, shadeView, screenWidth and the
        // thresholds are never set.
        slideEnabled = this.canSlide();
        if (!slideEnabled) return;
        shadeView = new View(super.getContext());
        shadeView.setBackgroundColor(Color.argb(MAX_SHADE_ALPHA, 0, 0, 0));
        // Added during construction, before any inflated child, so the shade becomes child 0 and
        // draws beneath the content that onSizeChanged takes as child 1.
        super.addView(shadeView, -1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Fling threshold of 400 dp per second, converted to pixels per second to match
        // computeCurrentVelocity(1000).
        flingVelocityThreshold = super.getContext().getResources().getDisplayMetrics().density * 400;
    }

    private void onAnimatedValueChanged(ValueAnimator animation) {
        applySlideOffset((float) animation.getAnimatedValue());
    }

    /**
     * Animates the offset from fromX to toX through applySlideOffset. fromX need not be the
     * current offset, so the content jumps there first. finishOnEnd adds a listener that calls
     * onSlideFinished at the end. A call made while an animation is running is dropped.
     */
    private void animateTo(float fromX, float toX, boolean finishOnEnd, boolean fast) {
        if (animator != null && animator.isRunning()) {
            // some animation is running ignore
            return;
        }

        if (animator == null) {
            animator = ValueAnimator.ofFloat(fromX, toX);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        } else {
            // The single animator is reused, so listeners from the previous run are removed to
            // keep an old finish callback from firing again.
            animator.setFloatValues(fromX, toX);
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
        }

        if (fast) {
            animator.setInterpolator(new AccelerateInterpolator());
            // Fast mode takes half the proportional time, e.g. 540 px of a 1080 px screen gives
            // 540/1080 * 500 / 2 = 125 ms.
            animator.setDuration((long) ((Math.abs(toX - fromX) / screenWidth) * ANIMATION_DURATION_MS / 2));
        } else {
            // Proportional time, e.g. 540 px of a 1080 px screen gives 250 ms.
            animator.setDuration((long) ((Math.abs(toX - fromX) / screenWidth * ANIMATION_DURATION_MS)));
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        }

        animator.addUpdateListener(this::onAnimatedValueChanged);
        if (finishOnEnd) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (callback != null) {
                        callback.onSlideFinished();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        animator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!slideEnabled) return super.dispatchTouchEvent(event);

        // keep ancestors from intercepting touches while sliding is enabled
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    /**
     * The base returns false, which leaves this a plain FrameLayout unless a subclass overrides
     * it.
     */
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!this.slideEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        // Once a drag has started or an animation runs, every event is taken from the children, so
        // they do not react mid-slide.
        if (dragging || (animator != null && animator.isRunning())) {
            return true;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, the same frame onTouchEvent measures its deltas in.
                downX = ev.getRawX();
                downY = ev.getRawY();
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                final float deltaX = ev.getRawX() - downX;
                final float deltaY = ev.getRawY() - downY;
                // Claims only a rightward drag past the slop whose vertical drift stays under the
                // slop; leftward and vertical gestures stay with the children.
                if (deltaX > touchSlop && Math.abs(deltaY) < touchSlop) {
                    return true;
                }
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After this reset the case falls through into default.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                dragging = false;
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!slideEnabled) return;
        // Needs exactly the shade plus one content child; any other count turns sliding off for
        // good.
        if (getChildCount() != 2) {
            slideEnabled = false;
            return;
        }

        if (contentView == null) {
            contentView = getChildAt(1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When sliding is disabled, every event is still consumed.
        if (!slideEnabled) return true;

        if (animator != null && animator.isRunning()) {
            return true;
        }

        // A tracker is obtained on the first event reaching this method and released on up or
        // cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                final float deltaX = event.getRawX() - downX;
                final float deltaY = event.getRawY() - downY;

                // While dragging, the step since the last event is added to the current offset and
                // clamped to 0..screenWidth, e.g. offset 300 with a step of -50 becomes 250.
                if (dragging) {
                    float tx = contentView.getTranslationX();
                    tx += deltaX;
                    if (tx < 0) {
                        tx = 0;
                    }
                    if (tx > screenWidth) {
                        tx = screenWidth;
                    }
                    applySlideOffset(tx);
                    downX = event.getRawX();
                    downY = event.getRawY();
                } else if (deltaX > touchSlop && deltaX > Math.abs(deltaY)) {
                    dragging = true;
                    applySlideOffset(deltaX);
                    downX = event.getRawX();
                    downY = event.getRawY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                float x = contentView.getTranslationX();
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float vel = velocityTracker.getXVelocity();
                    // A rightward fling while not fully open jumps forward and finishes fast. From
                    // below half the width it restarts at half: x 200 on 1080 px animates 540 to
                    // 1080 in 125 ms. From x 700 it restarts at 1050, since 700 * 1.5 is under
                    // 1080.
                    if (vel > flingVelocityThreshold && x < screenWidth) {
                        float targetX;
                        if (x < screenWidth / 2) {
                            targetX = screenWidth / 2;
                        } else {
                            targetX = x * 1.5F < screenWidth ? x * 1.5F : x;
                        }
                        animateTo(targetX, screenWidth, true, true);
                        velocityTracker.recycle();
                        velocityTracker = null;
                        dragging = false;
                        return true;
                    } else if (vel < -flingVelocityThreshold) {
                        // A leftward fling restarts at a quarter of the offset and returns fast to
                        // 0 without calling the callback.
                        animateTo(x / 4.0F, 0, false, true);
                    } else if (x >= screenWidth / 2) {
                        animateTo(x, screenWidth, true, false);
                    } else if (x > 0) {
                        animateTo(x, 0, false, false);
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                return true;
        }

        return true;
    }

    /**
     * The field is read when the animation ends, so a callback set after the slide has started is
     * still called.
     */
    public void setCallback(SlideCallback callback) {
        this.callback = callback;
    }

    public SlideViewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    public SlideViewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
