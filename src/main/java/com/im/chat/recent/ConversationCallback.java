package com.im.chat.recent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.Conversation;

/**
 * What a conversation list tells its screen: a row was bound, or a row's conversation was picked.
 */
public interface ConversationCallback {
    void onViewHolderBind(RecyclerView.ViewHolder holder);

    void onConversationChanged(Conversation conversation);
}
