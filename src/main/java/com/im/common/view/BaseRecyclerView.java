/*
 * Tracks whether the current adapter is a BaseRecyclerAdapter and, when the view leaves the
 * window, tells that adapter to detach all of its holders. setAdapter keeps the reference in step
 * with whichever adapter is set.
 */
package com.im.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.im.common.adapter.BaseRecyclerAdapter;

public class BaseRecyclerView extends RecyclerView {

    /**
     * Null whenever the current adapter is not a BaseRecyclerAdapter, including after it is
     * replaced or cleared, so detach cleanup only runs for that adapter type.
     */
    private BaseRecyclerAdapter emojiAdapter;

    public BaseRecyclerView(@NonNull Context context) {
        super(context);
    }

    public BaseRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (emojiAdapter != null) {
            emojiAdapter.detachAllHolders();
        }
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof BaseRecyclerAdapter) {
            emojiAdapter = (BaseRecyclerAdapter) adapter;
        } else {
            emojiAdapter = null;
        }
    }
}
