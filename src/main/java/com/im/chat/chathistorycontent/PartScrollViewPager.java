package com.im.chat.chathistorycontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off (select mode), and which leaves drags that start in the
 * right part of its width (the fast-scroll bar of the media lists) to the page.
 */
public class PartScrollViewPager extends ViewPager {

    private boolean scrollAble = true;
    private float rightThreshold;
    private boolean ignoreGesture;

    public PartScrollViewPager(Context context) {
        super(context);
    }

    public PartScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
    }

    /** @param rightThreshold the fraction of the width, from the right edge, where swiping does not start */
    public void setRightThreshold(float rightThreshold) {
        this.rightThreshold = rightThreshold;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ignoreGesture = ev.getX() > getWidth() * (1 - rightThreshold);
        }
        return scrollAble && !ignoreGesture && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollAble && !ignoreGesture && super.onTouchEvent(ev);
    }
}
