/*
 * Row holder for sticker messages in the pin list; it gives the base holder the sticker row layout
 * and binds no data from the item.
 */
package com.im.chat.message.pinMsg.pinlist.baseui.holders;

import android.view.View;

import com.im.R;
import com.im.chat.message.pinMsg.pinlist.PinListItem;

public class StickerItemHolder extends BaseMessageHolder {

    public StickerItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindMessage(PinListItem pinListItem) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pin_list_item_stiker;
    }
}
