/*
 * Horizontal scroll view that keeps its parent from intercepting a drag while it can still scroll,
 * and hands the gesture to the parent once it sits at an edge and the finger keeps moving past it.
 * A down event blocks the parent, each move compares the raw x with the last recorded position,
 * and up and cancel release the parent.
 */
package com.im.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

/**
 * 解决与父容器的横向滑动冲突的问题
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    private float lastTouchX;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * At the end when the last child's right edge meets the visible right edge: a child ending at
     * 800 in a 300 wide view is at the end with scrollX 500.
     */
    private boolean isAtEnd() {
        View childView = getChildAt(getChildCount() - 1);
        return (childView.getRight() == getScrollX() + getWidth());
    }

    /**
     * 是否在左边界
     *
     * @return 是否在左边界
     */
    private boolean isAtStart() {
        return (getScrollX() == 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = ev.getRawX();
                // Blocking at down time, before this view decides to intercept, stops the parent
                // taking the drag first.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float currentX;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = ev.getRawX();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE: {
                currentX = ev.getRawX();
                // A positive diff means the finger moves right, toward the start of the content.
                float diff = currentX - lastTouchX;
                ViewConfiguration vc = ViewConfiguration.get(getContext());
                // At the start moving right, or at the end moving left, this view cannot scroll
                // further, so the parent may take the gesture.
                if ((isAtStart() && diff >= 0) || (isAtEnd() && diff <= 0)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {

                    if (Math.abs(diff) > vc.getScaledTouchSlop()) {
                        if (!(isAtStart() || isAtEnd())) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    // Updated only in this branch, so at an edge the diff keeps measuring from the
                    // last point recorded away from it.
                    lastTouchX = currentX;
                }

            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }

        }

        return super.onTouchEvent(ev);
    }
}
