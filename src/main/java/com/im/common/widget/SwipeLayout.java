/*
 * Lays out a row whose first child is the content and whose other visible children sit side by
 * side just past the content's right edge, and lets a ViewDragHelper drag the content left by at
 * most their summed width. Touch events go to the helper, which calls back into DragCallback to
 * clamp the drag, decide open or closed on release, and record the resting state in opened and
 * contentLeft. onLayout reads contentLeft only while the helper is idle, so open and close store
 * it first and then either animate through computeScroll or request a layout. An optional
 * SwipeManager is told which row is current, so that opening or touching one row closes another.
 */
package com.im.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import android.widget.FrameLayout;

/**
 * A list row whose first child is the content and whose other children are action buttons laid
 * out after it. Dragging the content to the left reveals the buttons; a SwipeManager keeps one row
 * swiped at a time.
 */
public class SwipeLayout extends FrameLayout {

    public interface SwipeStateListener {
        void onSwipeStart(Object swipeLayout);

        void onSwipeEnd(Object swipeLayout);
    }

    public interface SwipeStateChangeListener extends SwipeStateListener {
    }

    /**
     * Owns all dragging and settling of the content view; onLayout, moveTo and the touch methods
     * all consult its state.
     */
    private final ViewDragHelper dragHelper;
    private SwipeManager swipeManager;
    private SwipeStateListener stateListener;
    private boolean disabled;
    /**
     * Resting state of the row; openedOnDown snapshots it at ACTION_DOWN so onTouchEvent can tell
     * a tap on an already open row.
     */
    private boolean opened;
    private boolean openedOnDown;
    /**
     * Offset of the content while it is neither dragged nor settling: 0 or -menu width.
     */
    private int contentLeft;

    public SwipeLayout(@NonNull Context context) {
        this(context, null);
    }

    public SwipeLayout(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    private View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * Sums measured widths, so it is meaningful only after a measure pass; zero when the content
     * has no visible siblings, in which case tryCaptureView refuses any drag.
     */
    private int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width += child.getMeasuredWidth();
            }
        }
        return width;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View content = getContentView();
        if (content == null) {
            return;
        }
        int height = bottom - top;
        // Opening before the first measure stored a target of -0; now that widths are known it is
        // corrected, e.g. setOpen(true) early gives contentLeft 0, and a later layout with a 120
        // px menu turns it into -120.
        if (opened && contentLeft == 0) {
            contentLeft = -getMenuWidth();
        }
        // During a drag or settle the helper has moved the content itself, so a relayout keeps
        // that position instead of snapping back to the resting offset.
        int x = dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE ? contentLeft : content.getLeft();
        content.layout(x, 0, x + content.getMeasuredWidth(), content.getMeasuredHeight());
        // The menu always starts at the content's right edge, so with x at 0 it lies past the
        // content and at x = -menuWidth it occupies the space the content left.
        layoutMenu(x + content.getMeasuredWidth(), height);
    }

    private void layoutMenu(int start, int height) {
        int x = start;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
    }

    // ---------------------------------------------------------------- state

    public void setSwipeManager(SwipeManager swipeManager) {
        this.swipeManager = swipeManager;
    }

    public void setOnSwipeStateChangeListener(SwipeStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * A disabled row cannot be swiped; an open one closes.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        if (disabled && opened) {
            close(false);
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isOpen() {
        return opened;
    }

    /**
     * Opens or closes at once, without animation.
     */
    public void setOpen(boolean open) {
        if (open) {
            open(false);
        } else {
            close(false);
        }
    }

    public void open() {
        open(true);
    }

    public void open(boolean animate) {
        // Claiming the manager first closes the previously current row, using the same animation
        // flag as this open.
        if (swipeManager != null && !swipeManager.isCurrent(this)) {
            swipeManager.closeCurrent(animate);
            swipeManager.setCurrent(this);
        }
        moveTo(-getMenuWidth(), animate);
        opened = true;
    }

    public void close() {
        close(true);
    }

    public void close(boolean animate) {
        moveTo(0, animate);
        opened = false;
        // Only clears the manager when it points at this row, so closing a row that is not current
        // leaves another row's claim in place.
        if (swipeManager != null && swipeManager.isCurrent(this)) {
            swipeManager.clearCurrent();
        }
    }

    /**
     * Closes at once and forgets any drag.
     */
    public void resetState() {
        dragHelper.abort();
        close(false);
    }

    /**
     * Stops a drag and puts the row back to where it was.
     */
    public void cancelSwipe() {
        dragHelper.abort();
        // Targets the resting offset for the current opened flag; the helper was aborted first so
        // moveTo's layout places the content there.
        moveTo(opened ? -getMenuWidth() : 0, false);
    }

    private void moveTo(int left, boolean animate) {
        contentLeft = left;
        View content = getContentView();
        if (content == null) {
            return;
        }
        // smoothSlideViewTo returns false when the content is already at the target; that case, a
        // row not yet laid out, and animate false all fall back to a layout at contentLeft.
        if (animate && ViewCompat.isLaidOut(this) && dragHelper.smoothSlideViewTo(content, left, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            requestLayout();
        }
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (disabled) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            openedOnDown = opened;
            // A touch on another row closes the one that is open.
            if (swipeManager != null && !swipeManager.isEmpty() && !swipeManager.isCurrent(this)) {
                swipeManager.closeCurrent();
                return true;
            }
            // A tap on the content of an open row closes it.
            View content = getContentView();
            // A touch left of the content's right edge lands on the visible content rather than a
            // button; the gesture is taken so the content child never sees the tap.
            if (opened && content != null && ev.getX() < content.getRight()) {
                dragHelper.processTouchEvent(ev);
                return true;
            }
        }
        // Otherwise the helper intercepts only once the movement passes its touch slop, leaving
        // plain taps to the children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disabled) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // An up with the helper idle means no drag happened, so a tap on a row that was already
        // open at down closes it; a released drag is left to onViewReleased.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && opened && openedOnDown
                && dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            close();
        }
        // Always consumed, so the rest of the gesture keeps arriving here.
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation by one frame and asks for another until done; the last
        // step moves the helper to idle, which runs onViewDragStateChanged.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return !disabled && child == getContentView() && getMenuWidth() > 0
                    && (swipeManager == null || swipeManager.shouldSwipe(SwipeLayout.this));
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return getMenuWidth();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps the content between fully open and closed: with a 120 px menu a proposed left
            // of -150 becomes -120 and +30 becomes 0.
            return Math.max(-getMenuWidth(), Math.min(0, left));
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // Moves the buttons with the content on every drag or settle step without a full
            // layout pass.
            layoutMenu(left + changedView.getWidth(), getHeight());
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int menuWidth = getMenuWidth();
            // A fast leftward fling opens, a fast rightward fling closes, otherwise more than half
            // the menu shown opens: with a 120 px menu a slow release at -70 opens (below -60) and
            // at -50 closes.
            boolean open = xvel < -dragHelper.getMinVelocity() || (xvel <= dragHelper.getMinVelocity() && releasedChild.getLeft() < -menuWidth / 2);
            contentLeft = open ? -menuWidth : 0;
            opened = open;
            dragHelper.settleCapturedViewAt(contentLeft, 0);
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING) {
                if (swipeManager != null) {
                    swipeManager.setCurrent(SwipeLayout.this);
                }
                if (stateListener != null) {
                    stateListener.onSwipeStart(SwipeLayout.this);
                }
            } else if (state == ViewDragHelper.STATE_IDLE) {
                View content = getContentView();
                // Recomputes the resting state from where the content actually stopped, so an
                // aborted or interrupted settle still leaves opened and contentLeft consistent.
                opened = content != null && content.getLeft() < 0;
                contentLeft = opened ? -getMenuWidth() : 0;
                // A row that ended closed gives up its claim so another row may open without first
                // closing this one.
                if (!opened && swipeManager != null && swipeManager.isCurrent(SwipeLayout.this)) {
                    swipeManager.clearCurrent();
                }
                if (stateListener != null) {
                    stateListener.onSwipeEnd(SwipeLayout.this);
                }
            }
        }
    }
}
