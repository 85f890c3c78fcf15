/*
 * A ViewPager whose pages change only from code. It never intercepts or handles touches itself, so
 * swipes do nothing. While MediaTabLayout.isTouchEnabled() is false, every touch is refused before
 * reaching any page. If that check throws, the exception is swallowed and the event is dispatched
 * normally.
 */
package com.im.chat.chathistorycontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.im.chat.chathistorycontent.sharemedia.MediaTabLayout;

/**
 * 禁止左右滑动的ViewPager控件
 */
public class NoScrollViewPager extends ViewPager {
    private boolean scrollable;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollViewPager(Context context) {
        super(context);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (!MediaTabLayout.isTouchEnabled()) {
                return false;
            }
        } catch (Exception e) {
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setScroll(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
