/*
 * Optionally shows one extra load-more row after the data, inflated from the layout id given to
 * the constructor. appendWithLoadMore sets whether that row exists and appends a page, and
 * getItemCount and getItemViewType follow that flag.
 */
package com.im.common.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

public abstract class LoadMoreAdapter<T> extends BaseRecyclerAdapter<T> {
    private static final int LOAD_MORE_VIEW_TYPE = Integer.MAX_VALUE;
    private boolean hasLoadMore;
    private int layoutId;

    public LoadMoreAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    public abstract BaseViewHolder2 createItemViewHolder(@NonNull ViewGroup parent, int viewType);

    public void appendWithLoadMore(boolean hasLoadMore, List<T> newData) {
        // The flag is set before appendData notifies, so the refreshed count already includes or
        // drops the row.
        this.hasLoadMore = hasLoadMore;
        super.appendData(newData);
    }

    @Override
    public final BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (LOAD_MORE_VIEW_TYPE == viewType) {
            // The inherited onBindViewHolder gives this row a null item, which SimpleViewHolder
            // ignores.
            return new SimpleViewHolder<>(createView(layoutId, parent));
        } else return createItemViewHolder(parent, viewType);
    }

    // Adapter 数量
    @Override
    public int getItemCount() {
        return hasLoadMore ? super.getItemCount() + 1 : super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 10 items and the flag on, the count is 11 and position 10 gets the
        // load-more type.
        if (hasLoadMore && position >= data.size()) {
            return LOAD_MORE_VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }
}
