/*
 * Static hooks, one per ChatCellDelegate action, each taking the delegate as its first argument
 * followed by that callback's parameters. The custom-emoji hook takes the emoji, a long, an int
 * and a string, in the same order as didInputCustomEmoji.
 */
package com.im.chat.chatwindow.list;

import androidx.annotation.NonNull;

import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.list.image.PinchToZoomHelper;
import com.im.chat.chatwindow.list.menu.ReactionMenuDialog;
import com.im.chat.emot.widget.emoji.Emoji;
import com.im.chat.message.model.DefaultImplMessage;

/**
 * Holds only static methods and is declared final, so it cannot be subclassed.
 */
public final class ChatMessageDelegateUtils {

    public static void notifyCustomEmojiInput(ChatCellDelegate delegate, Emoji e, long rowId, int code, String str) {
    }

    public static void notifyBubbleTapUp(ChatCellDelegate delegate) {
    }

    public static PinchToZoomHelper getPinchToZoomHelper(ChatCellDelegate delegate) {
        return null;
    }

    public static void notifyClick(ChatCellDelegate delegate, ChatMessageCell cell, MessageItemModel model, boolean isText) {
        //点击事件
    }

    public static void notifyLongPress(ChatCellDelegate delegate, ChatMessageCell cell, MessageItemModel model, boolean isText) {
        //长按事件
    }

    public static void notifyAvatarPress(ChatCellDelegate delegate, ChatMessageCell cell, MessageItemModel model) {
        //点击头像事件
    }

    public static void notifyAvatarLongPress(ChatCellDelegate delegate, @NonNull MessageItemModel model, @NonNull UserObject userObject) {
        //长按头像
    }

    public static void notifyReply(ChatCellDelegate delegate, ChatMessageCell cell, MessageItemModel model) {
        //消息回复
    }

    public static void notifyGroupItemClick(ChatCellDelegate delegate, ChatMessageCell cell, MessageItemModel model) {
        //点击组内条目
    }

    public static void notifyReactionLongPress(ChatCellDelegate delegate, ChatMessageCell cell, MessageItemModel model, ReactionMenuDialog.ReactionParams params) {
        //长按回应
    }

    public static void notifyMessageSent(ChatCellDelegate delegate, DefaultImplMessage im) {
        //发消息
    }
}
