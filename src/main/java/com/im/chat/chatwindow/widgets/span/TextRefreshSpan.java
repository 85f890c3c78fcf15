/*
 * Span that, when tapped, expands the full text of each text inner view in the message cell that
 * hosts it; its color is the theme color of the message's account.
 */
package com.im.chat.chatwindow.widgets.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.modelview.MessageInnerView;
import com.im.chat.chatwindow.list.modelview.ModelTextView;
import com.im.setting.manager.SettingManager;

public class TextRefreshSpan extends ClickableSpan implements SpanClickListener {

    @NonNull
    private final MessageItemModel account;

    public TextRefreshSpan(@NonNull MessageItemModel account) {
        this.account = account;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (!(widget instanceof ChatMessageCell)) {
            return;
        }
        // Hosts other than a message cell, and cells with no bound model, are ignored; inner views
        // that are not ModelTextView are skipped.
        ViewBinder itemModel = ((ChatMessageCell) widget).getModel();
        if (itemModel == null) return;
        for (int i = 0; i < itemModel.getInners().size(); i++) {
            MessageInnerView innerView = (MessageInnerView) itemModel.getInners().get(i);
            if (innerView instanceof ModelTextView) {
                ((ModelTextView) innerView).expandFullText();
            }
        }
    }

    @Override
    public boolean onLongClick(@NonNull View widget) {
        // Reports the long press as handled without doing anything.
        return true;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(SettingManager.getInstance(account.getAccountId()).getThemeColor());
    }
}
