/*
 * Shows a pinned location as a place line (summary plus place name) and an address line. When a
 * title is set, both lines are highlighted with it.
 */
package com.im.chat.message.pinMsg.pinlist.baseui.holders;

import android.text.TextUtils;
import android.view.View;

import com.im.R;
import com.im.chat.message.attachment.LocationAttachment;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgUtils;
import com.im.chat.message.pinMsg.pinlist.PinListItem;
import com.im.common.view.EmojiAppCompatTextView;

public class LocationHolder extends BaseMessageHolder {

    EmojiAppCompatTextView nameView;
    EmojiAppCompatTextView detailView;

    public LocationHolder(View view) {
        super(view);
        nameView = view.findViewById(R.id.pin_item_location_name);
        detailView = view.findViewById(R.id.pin_item_location_detail);
    }

    @Override
    public void bindMessage(PinListItem item) {

        DefaultImplMessage msg = item.getMessage();
        if (msg != null) {
            // The cast assumes the attachment is a LocationAttachment. A null attachment passes
            // the cast and then fails at getPlace.
            LocationAttachment location = (LocationAttachment) msg.getAttachment();
            // With an empty title the plain strings are set; otherwise both lines go through
            // highlightKeyword. The summary and place name are joined with no separator.
            if (TextUtils.isEmpty(item.getTitle())) {

                nameView.setText(PinMsgUtils.getMessageSummary(msg) + location.getPlace());
                detailView.setText(location.getAddress());
            } else {
                String format = PinMsgUtils.getMessageSummary(msg) + location.getPlace();
                nameView.setText(PinMsgUtils.highlightKeyword(item.getTitle(),  format));
                detailView.setText(PinMsgUtils.highlightKeyword(item.getTitle(), location.getAddress()));
            }

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pin_list_item_location;
    }
}
