/*
 * Gives views two short effects: a background flash that fades a highlight color in and out, and a
 * quick horizontal shake. Both public entry points post their work to the UI thread, so they can
 * be called from any thread. The class also holds two drawables. The sync-fail icon is loaded on
 * first request and then reused. The placeholder getter returns a public field that stays null
 * unless something assigns it.
 */
package com.im.notebook.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class ViewAnimUtils {

    public static Drawable placeholderDrawable;

    public static Drawable syncFailDrawable;

    public static void flashView(View view){
        BaseAndroidUtilities.runOnUiThread(()->{ flashBackground(view);});
    }

    public static Drawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }

    /**
     * Loaded once and cached in the static field. Its bounds are set to a 14dp square because a
     * drawable has no size until its bounds are set.
     */
    public static Drawable getSyncFailDrawable() {
        if (syncFailDrawable == null) {
            syncFailDrawable = ApplicationUtil.getContext().getResources().getDrawable(R.drawable.sync_fail, null);
            syncFailDrawable.setBounds(0, 0, BaseAndroidUtilities.dp(14), BaseAndroidUtilities.dp(14));
        }
        return syncFailDrawable;
    }

    private static void updateAlpha(View view, Drawable background, ValueAnimator valueAnimator) {
        int value = (int) valueAnimator.getAnimatedValue();
        LogUtils.debug("signal--", "alphaAnim: " + view.hashCode() + "__" + background.hashCode() + "__" + value);
        background.setAlpha(value);
    }

    /**
     * Alpha goes 0 → 255 → 0 over 800 ms, peaking near 400 ms, on a fresh color background. The
     * saved previous background is restored when the animation ends.
     */
    private static void flashBackground(View view) {
        Drawable previousBackground = view.getBackground();
        view.setBackgroundResource(R.color.edit_prompt_text);
        Drawable background = view.getBackground();
        ValueAnimator alphaAnim = ValueAnimator.ofInt(0, 255, 0);
        // Captures the highlight drawable set just above, so updates keep changing it even if the
        // view's background is replaced during the animation.
        alphaAnim.addUpdateListener(valueAnimator -> updateAlpha(view, background, valueAnimator));
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setBackground(previousBackground);
            }
        });
        alphaAnim.setDuration(800);
        alphaAnim.start();
    }

    /**
     * Moves between -10 and +10 px in 50 ms passes. A repeat count of 4 with REVERSE gives 5
     * passes, about 250 ms, starting with a jump to -10.
     */
    private static void shakeView (View view) {
        // 创建一个 ObjectAnimator 对象，让 View 左右移动
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                view,
                "translationX",
                -10, // 左移10像素
                10  // 右移10像素
        ).setDuration(50); // 每次移动的时间为50ms

        // 设置重复次数和循环模式
        animator.setRepeatCount(4);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        // 监听动画结束事件，恢复位置
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                view.setTranslationX(0);
            }
        });

        // 启动动画
        animator.start();
    }

    public static void shakeViewAsync (View view) {
        BaseAndroidUtilities.runOnUiThread(()-> ViewAnimUtils.shakeView(view));
    }
}
