/*
 * Shows a pinned contact card as a highlighted name line and an optional caption line, using the
 * item's title as the highlight keyword.
 */
package com.im.chat.message.pinMsg.pinlist.baseui.holders;

import android.text.TextUtils;
import android.view.View;

import com.im.R;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgUtils;
import com.im.chat.message.pinMsg.pinlist.PinListItem;
import com.im.common.view.EmojiAppCompatTextView;

public class BusinessCardHolder extends BaseMessageHolder {

    EmojiAppCompatTextView nameView;
    EmojiAppCompatTextView idView;

    public BusinessCardHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.pin_item_bc_name);
        idView = itemView.findViewById(R.id.pin_item_bc_id);
    }

    @Override
    public void bindMessage(PinListItem item) {
        // msg is used without a null check, so the item must carry a message.
        DefaultImplMessage msg = item.getMessage();
        // The name is set only when the card has a uid. Otherwise the name view is cleared.
        if (!TextUtils.isEmpty(msg.getCardUid())) {
            // The summary and the card nick are joined with no separator before highlighting.
            nameView.setText(PinMsgUtils.highlightKeyword(item.getTitle(), PinMsgUtils.getMessageSummary(msg) + msg.getCardNick()));
        } else {
            nameView.setText("");
        }
        // Visibility is set on both branches, so a reused row does not keep a caption from a
        // previous card.
        if (msg.getCaptionBean() != null && msg.getCaptionBean().getContent() != null) {
            idView.setVisibility(View.VISIBLE);
            idView.setText(PinMsgUtils.highlightKeyword(item.getTitle(), msg.getCaptionBean().getContent()));
        } else {
            idView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pin_list_item_businesscard;
    }
}
