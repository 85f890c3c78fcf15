/*
 * Callback contract a chat message cell uses to pass user actions to its host: avatar presses and
 * long presses, bubble clicks and long presses, reaction long presses, replies, media-group item
 * clicks, custom emoji input, bubble tap-up and sent messages. In the shown code,
 * ChatCellGestureHandler calls it through the cell's getDelegate().
 */
package com.im.chat.chatwindow.list;

import androidx.annotation.NonNull;

import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.list.image.PinchToZoomHelper;
import com.im.chat.chatwindow.list.menu.ReactionMenuDialog;
import com.im.chat.emot.widget.emoji.Emoji;
import com.im.chat.message.model.DefaultImplMessage;

public interface ChatCellDelegate {
    PinchToZoomHelper getPinchToZoomHelper();

    void didPressUserAvatar(ChatMessageCell cell, MessageItemModel model);

    /**
     * isTextLongPress is false when the press lands on an inner view of the bubble that did not
     * consume it, or on the bubble background under a custom theme. It is true otherwise.
     */
    void didLongPress(ChatMessageCell cell, MessageItemModel model, boolean isTextLongPress);

    void didLongPressAvatar(@NonNull MessageItemModel model, @NonNull UserObject userObject);

    void didLongPressReaction(ChatMessageCell cell, MessageItemModel model, ReactionMenuDialog.ReactionParams reactionParams);

    void didClick(ChatMessageCell cell, MessageItemModel model, boolean isText);

    void didReply(ChatMessageCell cell, MessageItemModel model);

    void didClickGroupItem(ChatMessageCell cell, MessageItemModel model);

    void didInputCustomEmoji(Emoji e, long descResId, int tagResId, String url);

    void didBubbleTapUp();

    void didSendMsg(DefaultImplMessage message);
}
