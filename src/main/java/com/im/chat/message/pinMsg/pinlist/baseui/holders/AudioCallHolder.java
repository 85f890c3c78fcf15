/*
 * Renders a pinned call message as one text line with a leading icon. bindMessage passes a
 * non-null message to bindCallInfo. bindCallInfo reads the first content entry and turns its call
 * state and the message direction into an icon state code. For finished calls it also formats the
 * duration. It then asks CallResourceHelper for the icon and places it to the left of the summary
 * text.
 */
package com.im.chat.message.pinMsg.pinlist.baseui.holders;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.zenlenix.utils.TimeUtils;
import com.im.R;
import com.im.chat.chatwindow.base.CallResourceHelper;
import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgUtils;
import com.im.chat.message.pinMsg.pinlist.PinListItem;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.model.message.ImContentData;

import im.Message;

import java.util.List;

public class AudioCallHolder extends BaseMessageHolder {

    private EmojiAppCompatTextView callText;


    public AudioCallHolder(View view) {
        super(view);
        callText = view.findViewById(R.id.pin_item_audiocall_textview);
    }


    /**
     * Requires a non-empty content list, since get(0) throws IndexOutOfBoundsException on an empty
     * one. A null state keeps the default code and leaves the duration empty.
     */
    private void bindCallInfo(DefaultImplMessage msg) {
        List<ImContentData.DataBean.MessagesBean> messages = msg.getImContentData().getData().getContent();
        ImContentData.DataBean.MessagesBean first = messages.get(0);
        // icon type: 1 for a typed call other than "AudioCall", else 0
        int type = TextUtils.isEmpty(first.getType()) ? 0 : !first.getType().equals("AudioCall") ? 1 : 0;
        boolean isOutgoing = msg.getDirect() == MsgDirectionEnum.Out.getValue();
        // icon state code, 1 when the call state is unknown
        int direction = 1;
        String time = "";
        Message.CallState state = first.getState();
        if (state != null) {
            switch (state) {
                case FINISHED:
                    // call_duration is multiplied by 1000 before formatting, so it is read as
                    // seconds; for example, 75 becomes 75000 ms. A duration of 0 or less leaves
                    // time empty.
                    long value = first.getCall_duration();
                    if (value > 0) {
                        time = TimeUtils.formatTimeMillis(value * 1000);
                    }
                    // Finished calls use 1 for outgoing and 0 for incoming.
                    direction = isOutgoing ? 1 : 0;
                    break;
                case CANCELLED:
                    direction = 5;
                    break;
                // Rejected and timed-out calls each have one code per direction: outgoing rejected
                // is 7 and incoming is 6; outgoing timeout is 3 and incoming is 2.
                case REJECTED:
                    direction = isOutgoing ? 7 : 6;
                    break;
                case TIME_OUT:
                    direction = isOutgoing ? 3 : 2;
                    break;
                case BUSY:
                    direction = 4;
                    break;
                default:
                    break;
            }
        }
        Drawable drawable = CallResourceHelper.getInstance().getCallIcon(callText.getContext(), type, direction);
        ChatViewUtilities.setLeftDrawable(callText, drawable);
        // When time is empty, the text still ends with the separating space.
        callText.setText(PinMsgUtils.getMessageSummary(msg) + " " + time);
    }

    @Override
    public void bindMessage(PinListItem item) {
        DefaultImplMessage msg = item.getMessage();
        if (msg != null) {
            bindCallInfo(msg);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pin_list_item_audiocall;
    }
}
