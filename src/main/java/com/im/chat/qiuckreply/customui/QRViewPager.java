/*
 * A ViewPager whose paging by touch can be switched off with setScrollable, and which consumes
 * window insets so they are not passed further on. Both constructors install the insets listener.
 */
package com.im.chat.qiuckreply.customui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class QRViewPager extends ViewPager {

    /**
     * Volatile, so a change made from another thread is seen by the next touch event.
     */
    private volatile boolean scrollable = true;

    public boolean isScrollable() {
        return scrollable;
    }

    public QRViewPager(@NonNull Context context) {
        super(context);
        initInsets();
    }

    private void initInsets() {
        setOnApplyWindowInsetsListener((v, insets) -> {
            return consumeInsets(v, insets);
        });
    }

    public QRViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initInsets();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While paging is locked the pager never intercepts, so touches go to the child pages.
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * When not scrollable the pager ignores touches itself, so dragging cannot change pages.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setScrollable(boolean flag) {
        scrollable = flag;
    }

    /**
     * Consumes the window insets instead of passing them on.
     */
    private static WindowInsets consumeInsets(View v, WindowInsets insets) {
        // From API 30 the shared CONSUMED instance is returned; older levels use
        // consumeSystemWindowInsets, which is deprecated from 30.
        if (Build.VERSION.SDK_INT >= 30) {
            insets = WindowInsets.CONSUMED;
        } else {
            insets = insets.consumeSystemWindowInsets();
        }
        return insets;
    }
}
