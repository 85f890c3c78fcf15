package com.im.chat.recent;

import com.zenlenix.database.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The styled ranges of a message text (spoilers, custom emoji, bold/italic/…), offsets counted
 * in the text they were taken from.
 */
public class MessageStyle {
    private final List<Conversation.Spoiler> spoilerList;
    private final List<Conversation.CustomEmoji> emojiList;
    private final List<Conversation.TextStyle> styleList;

    public MessageStyle(List<Conversation.Spoiler> spoilerList, List<Conversation.CustomEmoji> emojiList,
                        List<Conversation.TextStyle> styleList) {
        this.spoilerList = spoilerList;
        this.emojiList = emojiList;
        this.styleList = styleList;
    }

    public static MessageStyle getDefault() {
        return new MessageStyle(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    public boolean isEmpty() {
        return spoilerList.isEmpty() && emojiList.isEmpty() && styleList.isEmpty();
    }

    public List<Conversation.Spoiler> getSpoilerList() {
        return spoilerList;
    }

    public List<Conversation.CustomEmoji> getEmojiList() {
        return emojiList;
    }

    public List<Conversation.TextStyle> getStyleList() {
        return styleList;
    }
}
