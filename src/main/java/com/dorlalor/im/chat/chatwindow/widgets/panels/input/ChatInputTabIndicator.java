/*
 * A 4dp-tall bar that slides a coloured indicator under a row of tabs to mark the selected one.
 * Its width is the sum of the registered tab views' measured widths plus the gaps between them.
 * The indicator's left margin is position*(itemOffset+itemWidth). The first placement, or one made
 * after hideIndicator, jumps straight there; later changes animate the margin over the system
 * short animation time.
 */
package com.dorlalor.im.chat.chatwindow.widgets.panels.input;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.lorrotor.utilities.BaseAndroidUtilities;
import com.lorrotor.utilities.LayoutHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatInputTabIndicator extends FrameLayout {

    static class TabItem {
        View view;

        TabItem(View view) {
            this.view = view;
        }
    }

    private List<TabItem>  items      = new ArrayList<>();
    /**
     * -1 means nothing has been selected yet, which makes the first setPosition jump instead of
     * animate.
     */
    private int            position   = -1;
    private int            itemOffset;
    private int            animDuration = 200;

    private int       itemWidth = 0;
    private View      indicatorView;
    private ValueAnimator animator;


    public ChatInputTabIndicator(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        animDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        ensureIndicator();
    }

    private void ensureIndicator() {
        if (indicatorView == null) {
            indicatorView = new View(getContext());
            indicatorView.setBackgroundColor(Color.parseColor("#26B36D"));
            // The width comes from itemWidth, which is still 0 at construction;
            // updateIndicatorPosition sets the real width later.
            addView(indicatorView, LayoutHelper.createFrame(itemWidth, -1.0F));
        }
    }

    private void updateIndicatorPosition() {
        indicatorView.setVisibility(View.VISIBLE);
        // For example, position 2 with itemWidth 60 and itemOffset 10 gives a 140px left margin.
        int offset = position * (itemOffset + itemWidth);
        FrameLayout.LayoutParams lp =
                (FrameLayout.LayoutParams) indicatorView.getLayoutParams();
        lp.width = itemWidth;
        lp.leftMargin = offset;
        indicatorView.setLayoutParams(lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no items, no child is measured and the view keeps its last measured size (none
        // before the first tab is added).
        if (items.isEmpty()) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
            return;
        }

        int totalWidth = 0;


        // addItem only stores views without adding them as children, so their widths must already
        // have been measured elsewhere. Three 60px tabs with 10px gaps give 200px.
        for (TabItem item : items) {
            totalWidth += item.view.getMeasuredWidth();
        }
        totalWidth += (items.size() - 1) * itemOffset;

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(BaseAndroidUtilities.dp(4.0F), MeasureSpec.EXACTLY));
    }

    /**
     * Values of zero or less are ignored, keeping the previous gap (0 by default); setItemWidth
     * applies the same rule.
     */
    public void setItemOffset(int itemOffset) {
        if (itemOffset > 0) {
            this.itemOffset = itemOffset;
        }
    }

    public void setItemWidth(int itemWidth) {
        if (itemWidth > 0) {
            this.itemWidth = itemWidth;
        }
    }

    public void setPosition(int p) {
        if (p < 0 || indicatorView == null) {
            return;
        }

        // Reselecting the same tab while the indicator is visible does nothing; if the indicator
        // is hidden, it is shown again at that tab.
        if (position == p && indicatorView.getVisibility() == View.VISIBLE) {

            return;
        }

        int oldPos = position;
        position = p;

        if (oldPos == -1 || indicatorView.getVisibility() == View.GONE) {
            updateIndicatorPosition();
        }
        else {
            animateToPosition(position);
        }
    }

    public void addItem(TabItem item) {
        items.add(item);
    }

    /**
     * A running animation is cancelled and the new one starts from the current left margin, so
     * retargeting mid-slide continues from where the indicator stopped. The width is not updated
     * here.
     */
    private void animateToPosition(int position) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        animator = new ValueAnimator();
        animator.setDuration(animDuration);
        LayoutParams lp = (LayoutParams) indicatorView.getLayoutParams();
        if (lp == null) {
            return;
        }
        int left = lp.leftMargin;
        int toLeft = position * (this.itemOffset + this.itemWidth);
        animator.setIntValues(left, toLeft);
        animator.addUpdateListener(valueAnimator -> {
            int left1 = (int) valueAnimator.getAnimatedValue();
            lp.leftMargin = left1;
            indicatorView.setLayoutParams(lp);
        });
        animator.start();
    }

    /**
     * GONE rather than INVISIBLE makes the next setPosition jump instead of animating.
     */
    public void hideIndicator() {
        if (indicatorView != null) {
            indicatorView.setVisibility(GONE);
        }
    }
}
