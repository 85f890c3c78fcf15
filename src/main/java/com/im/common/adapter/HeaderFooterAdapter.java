/*
 * Adds at most one header row before the data and one footer row after it on top of
 * BaseRecyclerAdapter. The count, view types and binding all shift the adapter position by one
 * when a header exists, and send positions past the data to the footer. Header and footer holders
 * wrap the supplied views directly and bind nothing; every other type comes from
 * createItemViewHolder.
 */
package com.im.common.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 封装了header和footer逻辑
 * Adapter viewHolder
 */
public abstract class HeaderFooterAdapter<T> extends BaseRecyclerAdapter<T> {
    private static final int HEADER_VIEW_TYPE = Integer.MAX_VALUE;
    private static final int FOOTER_VIEW_TYPE = Integer.MAX_VALUE - 1;
    private View headerView;
    private View footerView;
    private boolean hasHeader;
    private boolean hasFooter;

    // 子类需要实现这个方法来创建具体的ViewHolder
    public abstract BaseViewHolder2 createItemViewHolder(@NonNull ViewGroup parent, int viewType);

    public void addHeader(View view) {
        if (view == null) {
            return;
        }
        // Does not notify the adapter, so it should be called before attaching or followed by a
        // refresh; a second call replaces the view.
        hasHeader = true;
        headerView = view;
    }

    public void addFooter(View view) {
        if (view == null) {
            return;
        }
        hasFooter = true;
        this.footerView = view;
    }

    // Adapter 数量 + header footer
    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        if (hasHeader) {
            count += 1;
        }
        if (hasFooter) {
            count += 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader && position == 0) {
            return HEADER_VIEW_TYPE;
        }
        if (hasHeader) {
            position--;
        }
        // Example: with a header, a footer and 3 items, position 0 is the header, position 4
        // becomes 3 and is the footer, and position 2 maps to item 1.
        if (hasFooter && position >= data.size()) {
            return FOOTER_VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    // 创建ViewHolder
    @Override
    public final BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (HEADER_VIEW_TYPE == viewType) {
            // 原理是set了parent之后，已经add过view了，所以再次add会crash
            parent.removeView(headerView);
            // The holder wraps the header view itself and gets no click listener; calling this
            // again reuses the same view.
            return new SimpleViewHolder<>(headerView);
        } else if (FOOTER_VIEW_TYPE == viewType) {
            // 原理是set了parent之后，已经add过view了，所以再次add会crash
            parent.removeView(footerView);
            return new SimpleViewHolder<>(footerView);
        } else return createItemViewHolder(parent, viewType);
    }

    @Override
    public void appendData(List<T> newData) {
        super.appendData(newData);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position) {
        if (hasHeader && position == 0) {
            // header
        } else {
            if (hasHeader) {
                position--;
            }
            if (hasFooter && position >= data.size()) {
                // footer
            } else {
                // super receives the data index, so item lookups and click callbacks use data
                // indices, not adapter positions.
                super.onBindViewHolder(holder, position);
            }
        }
    }
}
