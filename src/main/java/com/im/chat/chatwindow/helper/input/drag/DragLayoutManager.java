/*
 * Lays out fixed-height rows anchored to the bottom of the RecyclerView, with scrollOffset as the
 * height of list revealed from the bottom edge. It starts at visibleItemCount rows, and scrolling
 * moves it between that and the full list height. Each layout detaches all rows and re-adds only
 * those reaching the visible area. A touch listener set up by the constructor keeps gestures that
 * begin outside every row from scrolling the list.
 */
package com.im.chat.chatwindow.helper.input.drag;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.LogUtils;

public class DragLayoutManager extends RecyclerView.LayoutManager {
    private final int itemHeight;
    /**
     * A fractional count shows a partial row: 2.5 with 100 px rows starts with 250 px revealed.
     */
    public float visibleItemCount;
    private int scrollOffset;

    public DragLayoutManager(RecyclerView view, float visibleItemCount, int itemHeight) {
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        view.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Only intercept a touch down that lands outside every child
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    // Returning true routes the rest of the gesture to the empty onTouchEvent, so
                    // a drag starting in the empty area above the rows does not scroll the list.
                    Rect rect = new Rect();
                    for (int i = 0; i < view.getChildCount(); i++) {
                        View item = view.getChildAt(i);
                        item.getGlobalVisibleRect(rect);
                        if (rect.contains((int) e.getRawX(), (int) e.getRawY())) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        this.visibleItemCount = visibleItemCount;
        this.itemHeight = itemHeight;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Example with itemHeight 100, 400 px available and ten items: scrollOffset 650 gives
     * startElement 2 and a first top of (400 - 650) % 100 = -50, because Java's remainder keeps
     * the sign. Rows 2 to 7 are then placed from -50 to 550, with the first one partly hidden. The
     * start index math assumes every row is itemHeight tall.
     */
    private int fillViews(RecyclerView.Recycler recycler, RecyclerView.State state, int dy) {
        if (scrollOffset == 0) {
            scrollOffset = computeVisibleHeight();
        }
        detachAndScrapAttachedViews(recycler);
        // At either end dy becomes 0, so scrollVerticallyBy reports nothing consumed and the
        // leftover scroll can pass to a nested scrolling parent.
        if (dy >= 0 && scrollOffset >= computeTotalHeight()) {
            LogUtils.debug("HashTagView", "maxOffset: " + computeTotalHeight());
            scrollOffset = computeTotalHeight();
            dy = 0;
        }
        if (dy < 0 && scrollOffset <= computeVisibleHeight()) {
            scrollOffset = computeVisibleHeight();
            dy = 0;
        }
        int startElement = 0;
        if (scrollOffset > getAvailableHeight()) {
            startElement = (scrollOffset - getAvailableHeight()) / itemHeight;
        }
        int curOffset = getAvailableHeight() - scrollOffset;
        if (startElement != 0) {
            curOffset = curOffset % itemHeight;
        }
        curOffset += getPaddingTop();
        // With no skipped rows, rows are added until scrollOffset is covered; otherwise one extra
        // row height covers the partly hidden top row.
        int maxOffset = startElement == 0 ? scrollOffset : getAvailableHeight() + itemHeight;
        int curHeight = 0;
        int itemIndex = startElement;
        while (curHeight <= maxOffset && itemIndex < getItemCount()) {
            View child = recycler.getViewForPosition(itemIndex);
            measureChildWithMargins(child, 0, 0);
            addView(child);
            layoutDecorated(child, 0, curOffset, child.getMeasuredWidth(), curOffset + child.getMeasuredHeight());
            curOffset += child.getMeasuredHeight();
            curHeight += child.getMeasuredHeight();
            itemIndex++;
        }
        return dy;
    }

    private int computeTotalHeight() {
        return getItemCount() * itemHeight;
    }

    private int computeVisibleHeight() {
        float visibleCount = Math.min(getItemCount(), visibleItemCount);
        return (int) (visibleCount * itemHeight);
    }

    private int getAvailableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public void resetOffset() {
        // Takes effect on the next layout pass, which reads scrollOffset.
        scrollOffset = computeVisibleHeight();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0 || state.isPreLayout()) return;
        fillViews(recycler, state, 0);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dy == 0 || getChildCount() == 0) {
            return 0;
        }
        if (Math.abs(dy / 1.0f) < 1e-8f) {
            return 0;
        }
        // The offset is applied first; fillViews clamps it and returns the dy to report.
        scrollOffset += dy;
        return fillViews(recycler, state, dy);
    }
}
