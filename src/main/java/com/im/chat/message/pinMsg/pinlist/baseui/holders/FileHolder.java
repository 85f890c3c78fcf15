/*
 * Shows a pinned file as a highlighted summary line plus an optional comment built by
 * PinMsgUtils2. Binding happens only when the message has an attachment; otherwise the views keep
 * their earlier contents.
 */
package com.im.chat.message.pinMsg.pinlist.baseui.holders;

import android.view.View;
import android.widget.TextView;

import com.im.R;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgUtils;
import com.im.chat.message.pinMsg.PinMsgUtils2;
import com.im.chat.message.pinMsg.pinlist.PinListItem;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.SpoilerClickTextView;

public class FileHolder extends BaseMessageHolder {

    EmojiAppCompatTextView fileNameView;
    SpoilerClickTextView commentView;

    public FileHolder(View item) {
        super(item);
        fileNameView = item.findViewById(R.id.pin_item_file_name);
        commentView = item.findViewById(R.id.pin_item_file_comment);
    }

    @Override
    public void bindMessage(PinListItem item) {
        DefaultImplMessage msg = item.getMessage();
        if (msg != null && msg.getAttachment() != null) {
            fileNameView.setText(PinMsgUtils.highlightKeyword(item.getTitle(),PinMsgUtils.getMessageSummary(msg)));
            // buildPinText receives the comment view's font metrics along with the message and
            // keyword. A null result means there is no comment, and the view is hidden.
            CharSequence pinText = PinMsgUtils2.buildPinText(item.getMessage(), item.getTitle(), commentView.getPaint().getFontMetricsInt());
            if (pinText != null) {
                commentView.setVisibility(View.VISIBLE);
                // SPANNABLE stores the text as a Spannable, so its spans can still be changed
                // after it is set.
                commentView.setText(pinText, TextView.BufferType.SPANNABLE);
            } else {
                commentView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pin_list_item_file;
    }
}
