/*
 * Holds the ChatIntent that MessageList reads to choose its first load, and derives the
 * conversation, normalized dialog id and discussion from whichever intent is current. resetIntent
 * replaces it through setChatIntent, so later reads see the new intent.
 */
package com.im.chat.chatwindow.controller.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDiscussion;
import com.im.chat.chatwindow.ChatWindowFragment.ChatIntent;

public class MessageListConfig {

    private ChatIntent chatIntent;

    public MessageListConfig(@NonNull ChatIntent chatIntent) {
        this.chatIntent = chatIntent;
    }

    @NonNull
    public ChatIntent getChatIntent() {
        return chatIntent;
    }

    @NonNull
    public Conversation getConversation() {
        return chatIntent.conversation;
    }

    public final String getDialogId() {
        return chatIntent.conversation.getNormalizedDialogId();
    }

    @Nullable
    public RowDiscussion getDiscussion() {
        return chatIntent.discussion;
    }

    public void setChatIntent(@NonNull ChatIntent chatIntent) {
        this.chatIntent = chatIntent;
    }
}
