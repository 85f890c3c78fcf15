/*
 * Pager that keeps the user from swiping past a set page index. onInterceptTouchEvent records the
 * down position and blocks forward swipes at the limit. From a page past the limit, a rightward
 * drag longer than the threshold jumps back to the limit page. onMeasure turns the index into a
 * scroll offset, and onTouchEvent swallows move events once the scroll position passes that
 * offset.
 */
package com.im.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

public class IndexScrollLimitViewPager extends ViewPager {

    /**
     * Default of Integer.MAX_VALUE means no limit.
     */
    private int maxScrollableIndex = Integer.MAX_VALUE;

    /**
     * 50dp, the rightward drag needed to jump back from a page past the limit.
     */
    private int scrollThreshold = ApplicationUtil.getDimensionInt(R.dimen.dp_50);
    private float lastTouchX;
    /**
     * Scroll offset of the limit page, set in onMeasure; -1 until the first measure.
     */
    private int maxScrollX = -1;

    public IndexScrollLimitViewPager(Context context) {
        super(context);
    }

    public IndexScrollLimitViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Past the limit every swipe is refused; at the limit, a negative change in x (finger moving
     * left, toward the next page) is refused.
     */
    private boolean isSwipeAllowed(MotionEvent event) {
        if (this.getCurrentItem() > maxScrollableIndex) {
            return false;
        } else if (this.getCurrentItem() == maxScrollableIndex && event.getX() - lastTouchX < 0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With a limit of 0 or less, the pager never intercepts touches.
        if (maxScrollableIndex <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.getCurrentItem() > maxScrollableIndex) {
                    // lastTouchX is set only on ACTION_DOWN, so this is the drag distance from the
                    // touch start.
                    if (event.getX() - lastTouchX > scrollThreshold) {
                        setCurrentItem(maxScrollableIndex, false);
                        return true;
                    }
                }
                if (!isSwipeAllowed(event)) {
                    return false;
                }
                break;
            default:
                break;
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The unlimited value is kept as-is so it is not multiplied; example: width 1080 and limit
        // 2 give 2160.
        if (maxScrollableIndex == Integer.MAX_VALUE) {
            maxScrollX = maxScrollableIndex;
        } else {
            maxScrollX = getMeasuredWidth() * maxScrollableIndex;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Move events are consumed without scrolling once the pager is past the limit page's
            // offset.
            if (getScrollX() > maxScrollX) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setMaxScrollAbleIndex(int maxIndex) {
        this.maxScrollableIndex=maxIndex;
    }
}
