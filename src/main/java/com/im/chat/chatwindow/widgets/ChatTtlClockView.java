/*
 * Shows a white clock icon for the ttl control. In simple mode it is a single static image;
 * otherwise an outer and an inner image are stacked in this FrameLayout, and the inner one can
 * spin. startSpin and stopSpin drive one reused RotateAnimation and keep the spinning flag that
 * isSpinning reports.
 */
package com.im.chat.chatwindow.widgets;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.im.R;

public class ChatTtlClockView extends FrameLayout {
    private ImageView outerClock;
    private ImageView innerClock;
    /**
     * Tracks the requested spin state; it stays false in simple mode because startSpin returns
     * before setting it.
     */
    private boolean spinning;


    private RotateAnimation rotateAnimation;

    public
    ChatTtlClockView(@NonNull Context context, boolean simple) {
        super(context);
        initClockViews(simple);
    }

    private void
    initAnimation() {
        if (innerClock == null) {
            return;
        }
        if (rotateAnimation == null) {
            // A full turn around the inner image's centre, linear, 1000 ms per turn and repeating
            // forever; it is created once and reused.
            rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            LinearInterpolator interpolator = new LinearInterpolator();
            rotateAnimation.setInterpolator(interpolator);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setFillBefore(true);
        }

    }

    private void
    initClockViews(boolean simple) {
        Context context = getContext();
        // Simple mode keeps no field for its image, so innerClock stays null and the spin methods
        // do nothing.
        if (simple) {
            ImageView imageView = new ImageView(context);
            imageView.setColorFilter(getResources().getColor(R.color.white));
            imageView.setImageResource(R.drawable.ttl_clock);
            addView(imageView);
        } else {
            outerClock = new ImageView(context);
            outerClock.setColorFilter(getResources().getColor(R.color.white));
            outerClock.setImageResource(R.drawable.ttl_clock_outer);

            innerClock = new ImageView(context);
            innerClock.setColorFilter(getResources().getColor(R.color.white));
            innerClock.setImageResource(R.drawable.ttl_clock_inner);

            addView(outerClock);
            // The inner image is added last, so it draws above the outer one.
            addView(innerClock);
            initAnimation();
        }
    }

    public void
    stopSpin() {
        // The flag is cleared even when there is nothing to cancel.
        spinning = false;
        if (rotateAnimation == null || innerClock == null) {
            return;
        }
        rotateAnimation.cancel();
    }

    public boolean
    isSpinning() {
        return spinning;
    }

    public void
    startSpin() {
        if (rotateAnimation == null || innerClock == null) {
            return;
        }
        spinning = true;
        // Cancelling first restarts the turn from 0 if it was already running.
        rotateAnimation.cancel();
        innerClock.startAnimation(rotateAnimation);
    }
}
