/*
 * Shows a pinned poll's summary as a single title line, highlighted with the item's title.
 */
package com.im.chat.message.pinMsg.pinlist.baseui.holders;

import android.view.View;

import com.im.R;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgUtils;
import com.im.chat.message.pinMsg.pinlist.PinListItem;
import com.im.common.view.EmojiAppCompatTextView;

public class PollHolder extends BaseMessageHolder {

    EmojiAppCompatTextView titleView;

    public PollHolder(View item) {
        super(item);
        titleView = item.findViewById(R.id.pin_item_poll_title);
    }

    @Override
    public void bindMessage(PinListItem item) {
        DefaultImplMessage msg = item.getMessage();
        // The message must be non-null. When it has no local content bean, the title is not set
        // and keeps any earlier text.
        if (msg.getLocalMsgContentBean() != null) {
            CharSequence text = PinMsgUtils.highlightKeyword(item.getTitle(), PinMsgUtils.getMessageSummary(msg));
            titleView.setText(text);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.pin_list_item_poll;
    }
}
