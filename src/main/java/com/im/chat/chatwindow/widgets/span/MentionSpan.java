/*
 * A mention link. A tap finds the chat window controller of the hosting activity and puts the
 * mention name into its input. A long press is left unhandled.
 */
package com.im.chat.chatwindow.widgets.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.im.chat.chatwindow.DiscussionActivity;
import com.im.chat.chatwindow.MiniChatActivity;
import com.im.chat.chatwindow.helper.ChatWindowController;
import com.im.common.activity.BaseUI;
import com.im.setting.manager.SettingManager;

/**
 * @user link span - drawn in the theme color; a click hands the mention name to the chat window controller
 */
public class MentionSpan extends ClickableSpan implements SpanClickListener {

    /**
     * userId also serves as the SettingManager key for the theme color in updateDrawState.
     */
    private final long userId;
    private String mentionName;

    public MentionSpan(long userId, @NonNull String mentionName) {
        this.userId = userId;
        this.mentionName = mentionName;
    }

    @Override
    public void onClick(@NonNull View view) {
        ChatWindowController chatWindowController = null;
        // The context is tested against MiniChatActivity, then BaseUI, then DiscussionActivity,
        // and the first match supplies the controller. Any other context leaves the tap without
        // effect.
        if (view.getContext() instanceof MiniChatActivity) {
            chatWindowController = ((MiniChatActivity) view.getContext()).getChatHelper();
        } else if (view.getContext() instanceof BaseUI) {
            BaseUI baseUI = (BaseUI) view.getContext();
            chatWindowController = baseUI.getChatHelper();
        } else if (view.getContext() instanceof DiscussionActivity) {
            chatWindowController = ((DiscussionActivity) view.getContext()).getChatHelper();
        }
        if (chatWindowController != null) {
            chatWindowController.setInputText(mentionName);
        }
    }

    @Override
    public boolean onLongClick(@NonNull View view) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(SettingManager.getInstance(userId).getThemeColor());
        ds.setUnderlineText(false);
    }
}
