/*
 * Row holder for video messages in the pin list. It builds a comment from the message and the
 * item's title and shows it under the video. The comment view is hidden when the builder returns
 * nothing.
 */
package com.im.chat.message.pinMsg.pinlist.baseui.holders;

import android.view.View;
import android.widget.TextView;

import com.im.R;
import com.im.chat.message.pinMsg.PinMsgUtils2;
import com.im.chat.message.pinMsg.pinlist.PinListItem;
import com.im.common.view.SpoilerClickTextView;

public class VideoItemHolder extends BaseMessageHolder {

    SpoilerClickTextView commentText;

    public VideoItemHolder(View itemView) {
        super(itemView);
        commentText = itemView.findViewById(R.id.pin_item_imageview_comment);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pin_list_item_video;
    }

    @Override
    public void bindMessage(PinListItem pinListItem) {

        // The view's font metrics go to the builder so the built text matches this view's font.
        CharSequence charSequence = PinMsgUtils2.buildPinText(pinListItem.getMessage(), pinListItem.getTitle(), commentText.getPaint().getFontMetricsInt());
        if (charSequence != null) {
            // Visibility is set in both branches, so a recycled holder shows or hides the comment
            // to match its current item.
            commentText.setVisibility(View.VISIBLE);
            commentText.setText(charSequence, TextView.BufferType.SPANNABLE);
        }
        else
            commentText.setVisibility(View.GONE);
    }
}
