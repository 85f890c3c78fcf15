/*
 * Base holder; the adapter calls bind with the row at that position on each onBindViewHolder.
 */
package com.im.chat.message.pinMsg.pinlist.baseui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder2<T extends BaseListItem> extends RecyclerView.ViewHolder {

    public BaseViewHolder2(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item);
}
