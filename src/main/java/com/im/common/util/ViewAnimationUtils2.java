/*
 * Runs small view animations: a head image flips on its Y axis with a drawable swap at the halfway
 * point, and a view shakes sideways through chained 50 ms animations.
 */
package com.im.common.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class ViewAnimationUtils2 {

    /**
     * Example: animDuration 400 turns the image to 90° in 200 ms, swaps drawable and tint while it
     * is edge-on, then turns it back in 200 ms. Cancelling the first half swaps the drawable but
     * skips the tint and the turn back.
     */
    public static void flipHeadImage(HeadImageView headImg, boolean restoreThemeColor, Drawable reverseDrawable, long animDuration, boolean hasFrozenDrawable, int frozenHeadRes) {
        long halfDuration = animDuration / 2L;
        headImg.animate().cancel();
        headImg.setRotationY(0.0F);
        headImg.animate().rotationY(90.0F).setListener(new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator animation) {
                headImg.unfreezeImage();
                headImg.setFrozenDrawable(hasFrozenDrawable, frozenHeadRes, reverseDrawable);
            }

            public void onAnimationEnd(Animator animation) {
                headImg.unfreezeImage();
                headImg.setFrozenDrawable(hasFrozenDrawable, frozenHeadRes, reverseDrawable);
                ViewUtils.setImageTint(headImg, restoreThemeColor ? SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor() : Integer.MAX_VALUE);
                // The listener is cleared so the return turn does not fire this callback again.
                headImg.animate().rotationY(0.0F).setListener(null).setDuration(halfDuration).start();
            }
        }).setDuration(halfDuration).start();
    }

    /**
     * Each step starts the next from its end callback. Example from count 0 with movement 10: the
     * view moves to 10, -10, 10, -10, 10 and -10 dp, and at count 6 it snaps to 0.
     */
    public static void shakeView(View view, float movement, int count) {
        if (view != null) {
            if (count == 6) {
                view.setTranslationX(0.0F);
            } else {
                AnimatorSet animation = new AnimatorSet();
                animation.playTogether(new Animator[]{ObjectAnimator.ofFloat(view, "translationX", new float[]{BaseAndroidUtilities.dp(movement)})});
                animation.setDuration(50L);
                animation.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        ViewAnimationUtils2.shakeView(view, count == 5 ? 0.0F : -movement, count + 1);
                    }
                });
                animation.start();
            }
        }

    }
}
