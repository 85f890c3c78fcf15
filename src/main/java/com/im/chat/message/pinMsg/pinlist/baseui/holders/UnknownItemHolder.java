/*
 * Row holder for messages of an unrecognized type. It shows a fixed notice that includes the app
 * name, and when the item has no message it also hides the avatar and the top-right area.
 */
package com.im.chat.message.pinMsg.pinlist.baseui.holders;

import android.view.View;

import com.zenlenix.utils.StringUtils2;
import com.im.R;
import com.im.chat.message.pinMsg.pinlist.PinListItem;
import com.im.common.view.EmojiAppCompatTextView;

public class UnknownItemHolder extends BaseMessageHolder {

    private EmojiAppCompatTextView unknownText;

    public UnknownItemHolder(View itemView) {
        super(itemView);
        unknownText = containerView.findViewById(R.id.unknown_textview);
        // The notice does not depend on the item, so it is set once when the holder is built and
        // not on each bind.
        unknownText.setText(String.format(StringUtils2.getStringResource(R.string.unknown_msg_type), StringUtils2.getStringResource(R.string.app_name)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pin_list_item_unkown;
    }

    @Override
    public void bindMessage(PinListItem pinListItem) {
        // These views are hidden only when the message is null; this method never shows them
        // again.
        if (pinListItem.getMessage() == null) {
            avatarView.setVisibility(View.GONE);
            rightTopLayout.setVisibility(View.GONE);
        }
    }
}
