/*
 * Shakes a view sideways: any running animation is cancelled and the offset reset, then a 6 dp
 * move with a cycle interpolator swings it back and forth and ends at zero.
 */
package com.im.common.util;

import android.view.View;
import android.view.animation.CycleInterpolator;

import com.lorrotor.utilities.BaseAndroidUtilities;

/**
 * Attention animations.
 */
public class AnimUtils {

    /**
     * Shakes the view sideways the given number of times, after delayMillis.
     */
    public static void shake(View view, float cycles, long delayMillis) {
        // Cancelling and resetting first means a shake restarted mid-run starts from rest, not
        // from the old offset.
        view.animate().cancel();
        view.setTranslationX(0);
        view.animate()
                .translationX(BaseAndroidUtilities.dp(6))
                .setInterpolator(new CycleInterpolator(cycles))
                .setStartDelay(delayMillis)
                .setDuration(400)
                .withEndAction(() -> view.setTranslationX(0))
                .start();
    }
}
