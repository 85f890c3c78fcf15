/*
 * Row holder for text messages in the pin list. It builds the row text from the pinned message and
 * the item's title, then shows it as spannable text in a spoiler-capable text view.
 */
package com.im.chat.message.pinMsg.pinlist.baseui.holders;

import android.view.View;
import android.widget.TextView;

import com.im.R;
import com.im.chat.message.pinMsg.PinMsgUtils2;
import com.im.chat.message.pinMsg.pinlist.PinListItem;
import com.im.common.view.SpoilerClickTextView;

public class TextItemHolder extends BaseMessageHolder {

    SpoilerClickTextView contentText;

    public TextItemHolder(View itemView) {
        super(itemView);
        contentText = containerView.findViewById(R.id.pin_item_text_textview);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pin_list_item_text;
    }

    @Override
    public void bindMessage(PinListItem pinListItem) {

        // The view's own font metrics go to the builder so the built text matches this view's
        // font; when the builder returns null, the text from the previous binding stays on screen.
        CharSequence charSequence = PinMsgUtils2.buildPinText(pinListItem.getMessage(), pinListItem.getTitle(), contentText.getPaint().getFontMetricsInt());
        if (charSequence != null) {
            contentText.setText(charSequence, TextView.BufferType.SPANNABLE);
        }

    }
}
