/*
 * Shows a pinned voice message as its summary followed by an mm:ss duration, both written into one
 * text view.
 */
package com.im.chat.message.pinMsg.pinlist.baseui.holders;

import android.view.View;

import com.im.R;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.AudioAttachment;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgUtils;
import com.im.chat.message.pinMsg.pinlist.PinListItem;
import com.im.common.view.EmojiAppCompatTextView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class AudioHolder extends BaseMessageHolder {

    EmojiAppCompatTextView durationView;
    /**
     * All instances share one formatter. The UTC zone set in the static block makes a millisecond
     * count format as elapsed time, so 65000 becomes "01:05". Only minutes and seconds are
     * printed, so whole hours do not appear.
     */
    static SimpleDateFormat durationFormat = new SimpleDateFormat("mm:ss");
    static { durationFormat.setTimeZone(TimeZone.getTimeZone("UTC")); }

    public AudioHolder(View view) {
        super(view);
        durationView = view.findViewById(R.id.pin_list_audio_duration);
    }

    @Override
    public void bindMessage(PinListItem item) {
        DefaultImplMessage msg = item.getMessage();
        if (msg != null) {
            Attachment attachment = msg.getAttachment();
            if (attachment != null) {
                // The cast assumes that any attachment on this holder's message is an
                // AudioAttachment; any other type throws ClassCastException.
                AudioAttachment audio = (AudioAttachment) attachment;
                durationView.setText(PinMsgUtils.getMessageSummary(msg) + " " +
                        durationFormat.format(Long.valueOf(audio.getDuration())));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pin_list_item_audio;
    }
}
