/*
 * Contract a host implements so that main fragments, reaching it through
 * BaseMainFragment.getMainView(), can report sync state, loading, conversation and title changes,
 * and handle back presses.
 */
package com.im.main;

import com.zenlenix.database.Conversation;
import com.im.chat.recent.ConversationItem;

import java.util.List;

public interface MainCallbacks {
    void onSyncStateChanged(boolean isSyncing, boolean isSuccess);
    void onLoadFinished();
    boolean handleBack(boolean fromUserClick);
    void onConversationUpdated(String conversationId, Conversation conv);
    void onRecentChatsLoaded(List<ConversationItem> recentChats);
    boolean isFolderShowing();
    void onTitleChanged(String newTitle);
    OpenedTopicData getMainPresenter();
}
