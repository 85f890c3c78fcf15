/*
 * A RecyclerView LinearLayoutManager whose constructors pass straight to the base class. Its only
 * change is in child layout, where any Exception from the base implementation is logged through
 * LogUtils instead of thrown.
 */
package com.im.chat.chatwindow.list;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.LogUtils;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Logs exceptions thrown while laying out children instead of letting them propagate.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only Exception is caught, so Error subclasses such as OutOfMemoryError still propagate
        // to the caller.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
