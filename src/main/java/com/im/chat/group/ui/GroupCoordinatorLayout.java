/*
 * Stops an in-progress AppBarLayout fling as soon as the user touches down again, so the new
 * gesture does not compete with the leftover animation. On each ACTION_DOWN, onInterceptTouchEvent
 * calls abortAppBarScroll. That method finds the first direct AppBarLayout child, reads the
 * scroller field of its HeaderBehavior through reflection and force-finishes it. Both the
 * AppBarLayout and the scroller are cached after the first successful lookup. The event is then
 * always handed to CoordinatorLayout unchanged.
 */
package com.im.chat.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zenlenix.utils.LogUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

public class GroupCoordinatorLayout extends CoordinatorLayout {

    private final String tag = getClass().getSimpleName();
    /**
     * Cached from the behavior. If the reflective read fails it stays null and the lookup is
     * retried on the next down event.
     */
    private OverScroller scroller;
    /**
     * First direct AppBarLayout child. It stays null when there is none, and the search repeats on
     * every down event.
     */
    private AppBarLayout appBarLayout;


    public GroupCoordinatorLayout(@NonNull Context context) {
        super(context);
    }

    public GroupCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 当按下的时候中止掉 CoordinatorLayout 中应用在 AppBarLayout 的滑动
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            abortAppBarScroll();
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void abortAppBarScroll() {
        // Only direct children are searched, and the loop stops at the first AppBarLayout found.
        if (appBarLayout == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof AppBarLayout) {
                    appBarLayout = (AppBarLayout) getChildAt(i);
                    break;
                }
            }
        }
        if (appBarLayout == null) {
            return;
        }
        // 中止 CoordinatorLayout 中给 AppBarLayout 添加的滚动动画
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // 获取该 AppBarLayout 的 behavior
        if (layoutParams != null && layoutParams.getBehavior() != null) {
            if (scroller == null) {
                try {
                    // getDeclaredField does not search superclasses, so the field is looked up on
                    // HeaderBehavior itself rather than on the behavior's runtime class.
                    Class clazz = Class.forName("com.google.android.material.appbar.HeaderBehavior");
                    Field field = clazz.getDeclaredField("scroller");
                    // Allows the reflective read of a field that is not part of the public API.
                    field.setAccessible(true);
                    scroller = (OverScroller) field.get(layoutParams.getBehavior());
                } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
                    // On failure the error is logged and scroller stays null, so the touch still
                    // goes through normally.
                    LogUtils.errorWithThrowable(tag, "coordinatorLayout forceAppBarAbortScrollAnim onScrollStateChanged: error", e);
                }
            }
            if (scroller != null) {
                // 中止 CoordinatorLayout 给 AppBarLayout 添加的动画
                scroller.forceFinished(true);
            }
        }
    }
}
