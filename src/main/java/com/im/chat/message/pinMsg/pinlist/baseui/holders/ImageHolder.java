/*
 * Shows only the comment of a pinned image, built by PinMsgUtils2 with the item's title as
 * keyword; the comment line is hidden when there is none.
 */
package com.im.chat.message.pinMsg.pinlist.baseui.holders;

import android.view.View;
import android.widget.TextView;

import com.im.R;
import com.im.chat.message.pinMsg.PinMsgUtils2;
import com.im.chat.message.pinMsg.pinlist.PinListItem;
import com.im.common.view.SpoilerClickTextView;

public class ImageHolder extends BaseMessageHolder {

    SpoilerClickTextView commentView;

    public ImageHolder(View view) {
        super(view);
        commentView = view.findViewById(R.id.pin_item_imageview_comment);
    }

    @Override
    public void bindMessage(PinListItem item) {
        // The message is passed on as returned, with no null check in this holder.
        CharSequence pinText = PinMsgUtils2.buildPinText(item.getMessage(), item.getTitle(), commentView.getPaint().getFontMetricsInt());
        if (pinText != null) {
            commentView.setVisibility(View.VISIBLE);
            commentView.setText(pinText, TextView.BufferType.SPANNABLE);
        } else {
            commentView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pin_list_item_image;
    }
}
