/*
 * Row for a pinned message that has been deleted; only the base header and a fixed layout are
 * shown, with no content to bind.
 */
package com.im.chat.message.pinMsg.pinlist.baseui.holders;

import android.view.View;

import com.im.R;
import com.im.chat.message.pinMsg.pinlist.PinListItem;

public class DeletedHolder extends BaseMessageHolder {

    public DeletedHolder(View view) {
        super(view);
    }


    /**
     * Nothing to fill, because the layout is static.
     */
    @Override
    public void bindMessage(PinListItem item) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.pin_list_item_has_deleted;
    }
}
