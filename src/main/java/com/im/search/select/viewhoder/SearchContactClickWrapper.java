/*
 * Adapts a SearchContactViewHolder to a multi-item list. It shares that holder's item view,
 * forwards view lookup and binding to it, and sends row clicks to a ContactSelector that toggles
 * selection.
 */
package com.im.search.select.viewhoder;

import android.view.View;

import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.MultiItem;
import com.im.search.ContactSelector;
import com.im.search.SearchContactItem;

public class SearchContactClickWrapper extends BaseViewHolder2<MultiItem<SearchContactItem>> {

    private final ContactSelector listener;
    SearchContactViewHolder contentHolder;

    public SearchContactClickWrapper(ContactSelector listener, SearchContactViewHolder holder) {
        super(holder.itemView);
        contentHolder = holder;
        this.listener = listener;
        // initView only forwards once contentHolder is set, so this call after the assignment is
        // what finds the content views.
        initView(itemView);
        contentHolder.itemView.setOnClickListener(v -> onItemClicked(listener, v));
    }

    private void onItemClicked(ContactSelector listener, View view) {
        if (listener != null) {
            // Toggles selection by passing the inverse of the item's current selected flag.
            listener.setSelected(data.getData(), !data.getData().isSelected());
        }
    }

    @Override
    public void bindData(int position, MultiItem<SearchContactItem> item) {
        if (listener != null) {
            SearchContactItem searchContactItem = item.getData();
            // Selected flag and topic status are refreshed from the listener before the content
            // holder draws them.
            searchContactItem.setSelected(listener.isSelectable(item.getData()));
            searchContactItem.setTopicSelectStatus(listener.findPosition(searchContactItem.getDialogId()));
        }
        contentHolder.bindData(position, item.getData());
    }

    public void setSelectable(boolean selectable) {
        this.contentHolder.setSelectable(selectable);
    }

    @Override
    public void initView(View view) {
        if (contentHolder != null) {
            contentHolder.initView(view);
        }
    }

}
