/*
 * Span for a reference to another message that scrolls the chat list to that message when tapped,
 * and styles itself differently inside the user's own messages.
 */
package com.im.chat.chatwindow.widgets.span;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.ChatMessageCell;

public class MessageJumpSpan extends ClickableSpan implements SpanClickListener {

    private final long accountId;
    private String msgId;
    private long seq;
    private boolean mine;

    public MessageJumpSpan(long accountId, String msgId, long seq, boolean isMine) {
        this.accountId = accountId;
        this.msgId = msgId;
        this.seq = seq;
        this.mine = isMine;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Acts only when the host is a message cell placed directly in a ChatListView; unlike
        // MessageLinkSpan, it attempts the jump for any seq value.
        if (widget instanceof ChatMessageCell && widget.getParent() instanceof ChatListView) {
            ((ChatListView) widget.getParent()).jumpToMsg(msgId,seq,0L,true);
        }
    }

    @Override
    public boolean onLongClick(@NonNull View widget) {
        return false;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        if (mine) {
            ds.setColor(ChatThemeUtils.getTitleColor());
        } else {
            // In messages from others, the color is chosen by whether the account has a custom
            // theme, and the text is drawn in bold.
            ds.setColor(ChatThemeUtils.getColor(ChatThemeUtils.isCustomTheme((int) accountId) ? R.color.color_ffffffff_ff909399 : R.color.color_ff909399_ffffffff));
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }
}
