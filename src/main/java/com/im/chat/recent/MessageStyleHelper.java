package com.im.chat.recent;

import com.zenlenix.database.Conversation;

/**
 * Puts the styled ranges of the last message's text on its chat, for the preview in the list.
 */
public final class MessageStyleHelper {
    private MessageStyleHelper() {
    }

    public static void applyMsgMessageStyle(Conversation conversation, MessageStyle style) {
        conversation.setSpoilers(style.getSpoilerList());
        conversation.setCustomEmojiList(style.getEmojiList());
    }
}
