/*
 * Lays out a single row horizontally. It lets LinearLayoutManager lay out and measure the children
 * first, then places them again itself. If their measured widths fill or overflow the view, the
 * default layout stays. If every child fits in an equal share of the width, each child gets that
 * share. Otherwise each child keeps its measured width and gets an equal share of the leftover
 * space on its right.
 */
package com.im.chat.recent.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spreads the children over the full width when they fit into it.
 */
public class IndicatorLayoutManager extends LinearLayoutManager {
    public IndicatorLayoutManager(Context context) {
        super(context);
    }

    public IndicatorLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public IndicatorLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void layoutChildrenEvenly() {
        // Integer division leaves any remainder unused at the right: a width of 1000 with 3
        // children gives slots of 333, so the last slot ends at 999. In the call, the left edge
        // takes lastEdge before the += advances it.
        int lastEdge = 0, width = getWidth() / getChildCount();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (null != child) {
                layoutDecoratedWithMargins(child, lastEdge, 0, lastEdge += width, getHeight());
            }
        }
    }

    private boolean childrenFitEqualWidth() {
        // Guards the division below against zero children and skips a view that has no width yet.
        if (getWidth() <= 0 || getChildCount() <= 0) {
            return false;
        }
        final int equalWidth = getWidth() / getChildCount();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getMeasuredWidth() > equalWidth) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the width left over after the measured children, or -1 when there are no children or
     * the running total reaches the full width. For example, width 1000 with children 300, 300 and
     * 300 gives 100.
     */
    private int remainingWidth() {
        if (getChildCount() == 0) {
            return -1;
        }
        int emptySpace = getWidth();
        for (int i = 0; i < getChildCount(); i++) {
            emptySpace -= getChildAt(i).getMeasuredWidth();
            if (emptySpace <= 0) {
                return -1;
            }
        }
        return emptySpace;
    }

    private void layoutChildrenWithGap(int gap) {
        int lastEdge = 0;
        final int N = getChildCount();
        for (int i = 0; i < N; i++) {
            View child = getChildAt(i);
            if (null != child) {
                // 前面的 + 自身 + gap = 左右边界
                int right = lastEdge + child.getMeasuredWidth() + gap;
                layoutDecoratedWithMargins(child, lastEdge, 0, right, getHeight());
                lastEdge = right;
            }
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Runs the default layout first so that the children are attached and measured before
        // their widths are read.
        super.onLayoutChildren(recycler, state);
        int availableWidth = remainingWidth();
        if (availableWidth <= 0) {
            return;
        }
        if (childrenFitEqualWidth()) {
            layoutChildrenEvenly();
        } else {
            // Integer share of the spare width added after each child; any remainder stays unused
            // at the end.
            int averageSpace = availableWidth / getChildCount();
            layoutChildrenWithGap(averageSpace);
        }
    }
}
