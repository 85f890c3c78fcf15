/*
 * Sets up a RecyclerView as a vertical grid with even gaps, using a layout manager that turns off
 * predictive item animations.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHelper {

    public static void setupGrid(RecyclerView recyclerView, int spanCount, int spacing) {
        // A null view is ignored rather than causing a failure.
        if (recyclerView == null) {
            return;
        }
        GridLayoutManager layoutManager = new  UnSupportPredictiveGridLayoutManager(recyclerView.getContext(), spanCount);
        // Lets the layout manager fetch upcoming items ahead of time while scrolling.
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Each cell gets the gap on its left and top only, so neighbouring cells are
                // separated by exactly one gap.
                outRect.left = spacing;
                outRect.top = spacing;
            }
        });
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Negative left and top margins of one gap shift the list so the leading gap of the first
        // column and the first row falls outside it. Margins take effect only in a parent that
        // honours MarginLayoutParams.
        layoutParams.leftMargin = -spacing;
        layoutParams.topMargin = -spacing;
        recyclerView.setLayoutParams(layoutParams);
    }

    public static class UnSupportPredictiveGridLayoutManager extends GridLayoutManager {

        public UnSupportPredictiveGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public UnSupportPredictiveGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public UnSupportPredictiveGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            // Returning false makes RecyclerView skip the pre-layout pass it runs for predictive
            // animations, so add and remove animations use only the final layout.
            return false;
        }
    }
}
