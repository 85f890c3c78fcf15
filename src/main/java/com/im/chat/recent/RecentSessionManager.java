package com.im.chat.recent;

import com.zenlenix.database.Conversation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-account view of the recent sessions for the slow-send check: the time of the user's last
 * send in a conversation, read from that conversation's record.
 */
public class RecentSessionManager {
    private static final Map<Long, RecentSessionManager> INSTANCES = new ConcurrentHashMap<>();

    private final long accountId;

    private RecentSessionManager(long accountId) {
        this.accountId = accountId;
    }

    public static RecentSessionManager getInstance(long accountId) {
        RecentSessionManager manager = INSTANCES.get(accountId);
        if (manager == null) {
            manager = new RecentSessionManager(accountId);
            RecentSessionManager existing = INSTANCES.putIfAbsent(accountId, manager);
            if (existing != null) {
                manager = existing;
            }
        }
        return manager;
    }

    /**
     * 0 when the conversation is not known.
     */
    public long getLastSendTime(String dialogId) {
        Conversation conversation = ConversationRouter.getInstance(accountId).getConversation(dialogId, true);
        return conversation != null ? conversation.getLastSendTime() : 0L;
    }
}
