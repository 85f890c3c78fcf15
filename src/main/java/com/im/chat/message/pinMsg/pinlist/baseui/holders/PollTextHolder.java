/*
 * Shows a poll text pin as one highlighted summary line in the shared poll layout; the text is set
 * only when the message has content entries.
 */
package com.im.chat.message.pinMsg.pinlist.baseui.holders;

import android.view.View;

import com.im.R;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgUtils;
import com.im.chat.message.pinMsg.pinlist.PinListItem;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.model.message.ImContentData;

import java.util.List;

public class PollTextHolder extends BaseMessageHolder {

    EmojiAppCompatTextView titleView;

    public PollTextHolder(View item) {
        super(item);
        titleView = item.findViewById(R.id.pin_item_poll_title);
    }

    @Override
    public void bindMessage(PinListItem item) {
        DefaultImplMessage msg = item.getMessage();
        // getImContentData and getData must return non-null values. A null or empty content list
        // skips the update and leaves the title as it was.
        List<ImContentData.DataBean.MessagesBean> messages = msg.getImContentData().getData().getContent();
        if (messages != null && messages.size() > 0) {
            ImContentData.DataBean.MessagesBean first = messages.get(0);
            // Highlighting uses the item's title as the keyword, applied to the message summary.
            titleView.setText(PinMsgUtils.highlightKeyword(item.getTitle(), PinMsgUtils.getMessageSummary(msg)));
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.pin_list_item_poll;
    }
}
