/*
 * A LinearLayoutManager whose smooth scrolls stop with the target item centred in the list,
 * instead of just bringing it into view. Each smoothScrollToPosition call builds a new
 * CenterSmoothScroller. That scroller overrides only the distance calculation and keeps the
 * default scrolling speed.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterScrollLinearLayoutManager extends LinearLayoutManager {

    public CenterScrollLinearLayoutManager(Context context) {
        super(context);
    }

    public CenterScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterScrollLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        // A RecyclerView SmoothScroller is meant for a single use, so a fresh one is created for
        // each request.
        RecyclerView.SmoothScroller scroller;
        scroller = new CenterSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {
        public CenterSmoothScroller(Context context) {
            super(context);
        }

        /**
         * snapPreference is ignored. The result is the signed shift that centres the child,
         * whatever its size. Example: a view spanning 100..200 (centre 150) in a box spanning
         * 0..400 (centre 200) gives dt = 200 - 150 = 50.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                    int snapPreference) {
            final int dtCenter;
            int childCenter;
            int containerCenter;

            /* always move the view's centre onto the box's centre */
            childCenter = viewStart + (viewEnd - viewStart) / 2;
            containerCenter = boxStart + (boxEnd - boxStart) / 2;

            dtCenter = containerCenter - childCenter;

            return dtCenter;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return super.calculateSpeedPerPixel(displayMetrics);
        }
    }
}
