/*
 * Declares the callbacks a conversation list screen supplies for loading state, its title and item
 * changes.
 */
package com.im.chat.recent;

import com.zenlenix.database.Conversation;

/**
 * 会话列表视图相关接口。
 */
public interface ConversationView {
    /**
     * Default no-op, so implementers can ignore refresh state.
     */
    default void setRefreshing(boolean refreshing) {
    }
    void showLoading();
    String getTitle();
    void onItemChanged(Conversation conversation, Integer pos);
    public void hideLoading();
}
