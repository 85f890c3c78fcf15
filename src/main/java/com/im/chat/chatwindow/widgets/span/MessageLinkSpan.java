/*
 * Span linking to a quoted message that jumps the chat list to that message on tap, provided the
 * message has a positive sequence number.
 */
package com.im.chat.chatwindow.widgets.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.main.CurrentUser;

public class MessageLinkSpan extends ClickableSpan implements SpanClickListener {

    private final String msgId;
    private final long seq;
    private final boolean isMine;
    private final boolean skipColor;

    public MessageLinkSpan(String msgId, long seq, boolean isMine, boolean skipColor) {
        this.msgId = msgId;
        this.seq = seq;
        this.isMine = isMine;
        this.skipColor = skipColor;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (widget instanceof ChatMessageCell && widget.getParent() instanceof ChatListView) {
            // A seq of 0 or less means there is no position to jump to, so the tap is ignored.
            if (seq > 0) {
                ((ChatListView) widget.getParent()).jumpToMsg(msgId, seq, 0L, true);
            }
        }
    }

    @Override
    public boolean onLongClick(@NonNull View widget) {
        return false;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Own messages always get the title color whatever skipColor is. For other messages,
        // skipColor true leaves the paint color as it is; otherwise the custom-theme check uses
        // the current user's id.
        if (isMine) {
            ds.setColor(ChatThemeUtils.getTitleColor());
        }else if(!skipColor){
            ds.setColor(ChatThemeUtils.getColor(ChatThemeUtils.isCustomTheme((int) CurrentUser.getUserId()) ? R.color.color_ffffffff_ff909399 : R.color.color_ff909399_ffffffff));
        }

    }

}
