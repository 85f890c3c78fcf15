/*
 * Strip that shows one coloured block under the selected tab and slides it when the selection
 * changes. updateIndicator is the single entry point: it lazily creates the block image at the
 * first valid tab size and hides it for position 0. For other positions it places the block at
 * (position - 1) tab widths, jumping when it comes from 0 and animating otherwise. A running slide
 * is cancelled and its replacement is posted to the main looper; currentIndex remembers the last
 * position for the next call.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

public class IndicatorView extends FrameLayout {

    /**
     * 当前指示块的圆角半径
     */
    private int radius;

    /**
     * 当前指示所在位置
     */
    private int currentIndex = 0;

    /**
     * 移动指示块图片
     */
    private ImageView indicatorImage;

    /**
     * Non-null only while a slide runs; both the end and cancel listeners reset it.
     */
    private ValueAnimator animator;

    /**
     * Main-thread handler used only to defer a replacement slide after a cancel.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public IndicatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        int bg = ContextCompat.getColor(context, R.color.white);
        setBackgroundColor(bg);
    }

    private Drawable createIndicatorDrawable() {
        Context context = getContext();

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Theme colour and radius are read once here, so setRadius must come before the first
        // updateIndicator that creates the block.
        drawable.setColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
        if (radius > 0) {
            drawable.setCornerRadius(radius);
        }

        return drawable;
    }

    /**
     * Creates the indicator image on first use.
     */
    private void ensureIndicatorView(int tabWidth, int tabHeight) {
        if (indicatorImage != null) {
            return;
        }

        Context context = getContext();

        indicatorImage = new ImageView(context);
        indicatorImage.setImageDrawable(createIndicatorDrawable());

        // Block size is fixed at first creation; later calls with other tab sizes move it but do
        // not resize it.
        LayoutParams layoutParams = new LayoutParams(tabWidth, tabHeight);
        addView(indicatorImage, layoutParams);

        indicatorImage.setVisibility(INVISIBLE);
    }

    private void animateMargin(final LayoutParams params, final int from, final int to) {
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated value into leftMargin and reapplies the params to
                // trigger a new layout.
                int curMargin = (int) animation.getAnimatedValue();

                params.leftMargin = curMargin;
                indicatorImage.setLayoutParams(params);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled slide snaps to its own target margin before any replacement starts.
                params.leftMargin = to;
                indicatorImage.setLayoutParams(params);

                animator = null;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

    public void updateIndicator(int tabWidth, int tabHeight, int position) {
        if (tabWidth <= 0 || tabHeight <= 0) {
            return;
        }

        ensureIndicatorView(tabWidth, tabHeight);

        final LayoutParams params = (LayoutParams) indicatorImage.getLayoutParams();
        if (params == null) {
            return;
        }

        // Drops a replacement animation that is still waiting to start.
        handler.removeCallbacksAndMessages(null);

        if (position == 0) {
            if (animator != null) {
                animator.cancel();
            }
            indicatorImage.setVisibility(INVISIBLE);
        }
        else {
            // Positions are 1-based here: position 3 with tabWidth 120 gives margin 240, the third
            // tab's left edge.
            final int targetMargin = (position - 1) * tabWidth;

            // Coming from the hidden state, the block is placed directly without a slide.
            if (currentIndex == 0) {
                params.leftMargin = targetMargin;
                indicatorImage.setLayoutParams(params);
            }
            else {
                // Read before any cancel, so the new slide starts where the block was when
                // interrupted, not at the cancelled slide's target.
                final int startMargin = params.leftMargin;

                if (animator != null) {
                    animator.cancel();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 后续的移动，则平滑进行
                            animateMargin(params, startMargin, targetMargin);
                        }
                    });
                }
                else {
                    animateMargin(params, startMargin, targetMargin);
                }
            }

            indicatorImage.setVisibility(VISIBLE);
        }

        currentIndex = position;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
