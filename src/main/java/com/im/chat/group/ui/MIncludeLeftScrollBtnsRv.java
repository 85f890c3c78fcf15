/*
 * A RecyclerView whose rows may contain an MLeftScrollBtnsGroup found by scrollViewId. When a
 * touch starts while such a group is scrolled open and lands outside the row holding it, the list
 * intercepts the gesture instead of passing it to the rows, and its onTouchEvent scrolls the open
 * group back to its start. dispatchTouchEvent makes this decision on ACTION_DOWN and shares it
 * through the intercepting field with onInterceptTouchEvent and onTouchEvent.
 */
package com.im.chat.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.im.chat.group.util.GroupUtils;

public class MIncludeLeftScrollBtnsRv extends RecyclerView {

    /**
     * Reset at the start of every dispatched event and set only on ACTION_DOWN, so it is true only
     * while that DOWN is being dispatched.
     */
    private boolean intercepting;
    @IdRes
    private int scrollViewId;

    public MIncludeLeftScrollBtnsRv(Context context) {
        this(context, null);
    }

    public MIncludeLeftScrollBtnsRv(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MIncludeLeftScrollBtnsRv(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private void collapseOpenGroup() {
        // A scrollViewId of 0 means no id was set, so nothing is searched; only the first open
        // group found is scrolled back.
        if (scrollViewId > 0 && getChildCount() > 0) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getId() == scrollViewId && child instanceof MLeftScrollBtnsGroup) {
                    if (((MLeftScrollBtnsGroup) child).isScrolled()) {
                        ((MLeftScrollBtnsGroup) child).scrollToStart();
                        return;
                    }
                } else {
                    if (child instanceof ViewGroup) {
                        // Rows that are not the group themselves are searched for a descendant
                        // with the id.
                        View grandChild = ((ViewGroup)child).findViewById(scrollViewId);
                        if (grandChild instanceof MLeftScrollBtnsGroup) {
                            if (((MLeftScrollBtnsGroup) grandChild).isScrolled()) {
                                ((MLeftScrollBtnsGroup) grandChild).scrollToStart();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        intercepting = false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (scrollViewId > 0 && getChildCount() > 0) {
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    if (child.getId() == scrollViewId && child instanceof MLeftScrollBtnsGroup) {
                        if (((MLeftScrollBtnsGroup) child).isScrolled()) {
                            // A DOWN inside the row holding the open group is left to that row so
                            // its revealed buttons stay usable; for a nested group the hit test
                            // uses the whole row, not the group.
                            if (GroupUtils.isMotionInView(ev, child)) {
                                intercepting = false;
                            } else {
                                intercepting = true;
                            }
                            break;
                        }
                    } else {
                        if (child instanceof ViewGroup) {
                            View grandChild = ((ViewGroup) child).findViewById(scrollViewId);
                            if (grandChild instanceof MLeftScrollBtnsGroup) {
                                if (((MLeftScrollBtnsGroup) grandChild).isScrolled()) {
                                    if (GroupUtils.isMotionInView(ev, child)) {
                                        intercepting = false;
                                    } else {
                                        intercepting = true;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (intercepting) {
            if (getParent() != null) {
                // Asks ancestors not to take over the gesture this list is about to intercept.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (intercepting) {
            // Intercepting the DOWN means no child receives this gesture.
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (intercepting) {
            // Collapses the open group on the intercepted DOWN; the event still goes on to the
            // RecyclerView's own handling.
            collapseOpenGroup();
        }
        return super.onTouchEvent(e);
    }

    public void setScrollViewId(int scrollViewId) {
        this.scrollViewId = scrollViewId;
    }
}
