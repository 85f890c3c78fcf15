/*
 * A BaseViewHolder2 with empty setup and binding, used for header, footer and load-more rows that
 * show a fixed view and need no data.
 */
package com.im.common.adapter;

import android.view.View;

public class SimpleViewHolder<T> extends BaseViewHolder2<T> {

    public SimpleViewHolder(View itemView) {
        // Unlike BaseViewHolder2, the one-argument form attaches no click listener, while the
        // two-argument form still attaches a long-click listener through the base default.
        this(itemView, false);
    }

    public SimpleViewHolder(View itemView, boolean attachClick) {
        super(itemView, attachClick);
    }

    public SimpleViewHolder(View itemView, boolean attachClick, boolean attachLongClick) {
        super(itemView, attachClick, attachLongClick);
    }

    @Override
    public void initView(View view) {

    }

    @Override
    public void bindData(int position, T item) {

    }
}
