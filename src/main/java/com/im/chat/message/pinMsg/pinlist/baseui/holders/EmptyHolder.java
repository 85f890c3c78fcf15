/*
 * Placeholder row that extends BaseViewHolder2 directly, so it has no header and no content
 * container, and it binds nothing.
 */
package com.im.chat.message.pinMsg.pinlist.baseui.holders;

import android.view.View;

import com.im.chat.message.pinMsg.pinlist.PinListItem;

public class EmptyHolder extends com.im.chat.message.pinMsg.pinlist.baseui.BaseViewHolder2<PinListItem> {

    View itemView;

    public EmptyHolder(View view) {
        super(view);
        itemView = view;

    }

    @Override
    public void bind(PinListItem item) {

    }
}
