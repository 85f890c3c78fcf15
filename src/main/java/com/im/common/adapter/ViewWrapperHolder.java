package com.im.common.adapter;

import android.view.View;

/**
 * A list row that is a ready-made view; it binds nothing.
 */
public class ViewWrapperHolder<T> extends BaseViewHolder2<T> {

    public ViewWrapperHolder(View view) {
        super(view, false, false);
    }

    @Override
    public void initView(View view) {
    }

    @Override
    public void bindData(int position, T item) {
    }
}
