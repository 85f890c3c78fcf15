/*
 * A grid layout manager for media lists that logs layout and scroll failures instead of letting
 * them propagate.
 */
package com.im.chat.chathistorycontent;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.LogUtils;

public class MediaGridLayoutManager extends GridLayoutManager {

    public MediaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public MediaGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public MediaGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only IndexOutOfBoundsException is caught; it is logged and the layout pass ends without
     * rethrowing.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Any exception is logged and reported as zero pixels scrolled, so the caller treats the
     * scroll as having moved nothing.
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (Exception e) {
            LogUtils.logException(e);
            return 0;
        }
    }

    /**
     * Returning false limits item animations to the simple, non-predictive kind.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
