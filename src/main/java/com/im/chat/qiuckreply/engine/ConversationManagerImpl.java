/*
 * Implements ConversationManager3 for quick replies. Almost every method hands its arguments, with
 * this instance first, straight to a static RecentStubs method and returns that result unchanged.
 * muteConversation, reset, sendMessages and insertMessageWithRange have empty bodies, and
 * deleteConversation reports false without doing anything. Only getConversation reads real data,
 * from the QuickReplyMan instance for the stored user. deleteMessagesInRange and markReadUpTo use
 * it to move two-part positions on a conversation forward and never back.
 */
package com.im.chat.qiuckreply.engine;

import android.text.TextUtils;

import com.zenlenix.CallbackUtils.BiCallback;
import com.zenlenix.CallbackUtils.Callback2;
import com.zenlenix.CallbackUtils.ContextCallback;
import com.zenlenix.CallbackUtils.VoidCallback;
import com.zenlenix.Marker2;
import com.zenlenix.database.Conversation;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationManager3;
import com.im.chat.recent.MessageTarget;
import com.im.chat.recent.RecentStubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConversationManagerImpl implements ConversationManager3 {
    /**
     * Only getConversation reads this value, to pick the per-user QuickReplyMan. getUserId does
     * not return it; it asks RecentStubs instead.
     */
    private final long userId;

    /**
     * Only stores the id. No lookup or other setup happens until getConversation is called.
     */
    public ConversationManagerImpl(long dedUserId) {
        userId = dedUserId;
    }

    @Override
    public long getUserId() {
        return RecentStubs.getUserId(this);
    }

    @Override
    public void setStatus(String conversationId, int tag) {
        RecentStubs.onCountChanged(this, conversationId, tag);
    }

    @Override
    public void setLastTime(String conversationId, long timestamp) {
        RecentStubs.onPositionChanged(this, conversationId, timestamp);
    }

    @Override
    public void updateLastReadTime(Conversation conversation, long timestamp) {
        RecentStubs.onConversationTimeChanged(this, conversation, timestamp);
    }

    /**
     * Has no effect: the conversation id is not used and RecentStubs is not called.
     */
    @Override
    public void muteConversation(String conversationId) {
    }

    @Override
    public void setUnreadCount(Conversation conversation, int unreadCount) {
        RecentStubs.setUnreadCount(this, conversation, unreadCount);
    }

    @Override
    public void renameConversation(String conversationId, String name) {
        RecentStubs.onNameChanged(this, conversationId, name);
    }

    @Override
    public void setPinned(String conversationId, boolean pinned) {
        RecentStubs.setPinned(this, conversationId, pinned);
    }

    @Override
    public void saveMessageRecord(String conversationId, String tag, long startId, long endId, String filePath) {
        RecentStubs.logTopicChange(this, conversationId, tag, startId, endId, filePath);
    }

    @Override
    public boolean hasUnreadOfType(String conversationId, int type) {
        return RecentStubs.isTopicMuted(this, conversationId, type);
    }

    @Override
    public void saveRange(String conversationId, String tag, long minValue, long maxValue) {
        RecentStubs.onRangeChanged(this, conversationId, tag, minValue, maxValue);
    }

    @Override
    public void saveRangeWithFlag(String conversationId, String name, long startTime, long endTime, boolean enabled) {
        RecentStubs.onRangeFlagChanged(this, conversationId, name, startTime, endTime, enabled);
    }

    @Override
    public void queryPagedMessages(String conversationId, boolean forward, int limit, Callback2 callback) {
        RecentStubs.loadCountAsync(this, conversationId, forward, limit, callback);
    }

    @Override
    public void addMessage(DefaultImplMessage message) {
        RecentStubs.onMessageReceived(this, message);
    }

    @Override
    public List getAllConversations() {
        return RecentStubs.getAllDialogs(this);
    }

    @Override
    public void notifyChanged(Conversation conversation, VoidCallback callback) {
        RecentStubs.refreshConversationAsync(this, conversation, callback);
    }

    @Override
    public void forEachItem(String conversationId, boolean ascending, ContextCallback callback) {
        RecentStubs.onTopicLoaded(this, conversationId, ascending, callback);
    }

    @Override
    public long getLastMessageTime(String conversationId) {
        return RecentStubs.fetchCountByDialog(this, conversationId);
    }

    @Override
    public HashMap getConversationMap() {
        return RecentStubs.getDialogMap(this);
    }

    @Override
    public void removeByTypes(String conversationId, List types) {
        RecentStubs.onListChanged(this, conversationId, types);
    }

    @Override
    public void clearCache() {
        RecentStubs.logNothing(this);
    }

    @Override
    public String getDisplayName(Conversation tf, boolean full) {
        return RecentStubs.getConversationKey(this, tf, full);
    }

    @Override
    public void fetchMessagesAsync(String conversationId, List types, VoidCallback callback) {
        RecentStubs.deleteMessagesAsync(this, conversationId, types, callback);
    }

    /**
     * Clears nothing. The class has one field, and it is final.
     */
    @Override
    public void reset() {
    }

    @Override
    public List getMessageIds(String conversationId, boolean includeAll) {
        return RecentStubs.listDialogs(this, conversationId, includeAll);
    }

    @Override
    public void loadDraft(String conversationId, Callback2 callback) {
        RecentStubs.requestDialogAsync(this, conversationId, callback);
    }

    @Override
    public void queryConversationList(String conversationId, boolean flag, Marker2 callback) {
        RecentStubs.onPinnedChanged(this, conversationId, flag, callback);
    }

    @Override
    public void queryConversationByType(String conversationId, int tag, Callback2 callback) {
        RecentStubs.loadPageAsync(this, conversationId, tag, callback);
    }

    /**
     * The body is empty, so the BiCallback is never called and no result ever reaches the caller.
     */
    @Override
    public void sendMessages(String conversationId, boolean flag, DefaultImplMessage message, List<DefaultImplMessage> messages, final BiCallback<Long, Long> callback) {
    }


    @Override
    public String getDraft(String conversationId) {
        return RecentStubs.getDialogTitle(this, conversationId);
    }

    @Override
    public void queryByName(String conversationId, String name, Marker2 callback) {
        RecentStubs.searchByName(this, conversationId, name, callback);
    }

    @Override
    public boolean existsConversation(String conversationId, boolean includePrivate) {
        return RecentStubs.containsDialog(this, conversationId, includePrivate);
    }

    @Override
    public void removeConversation(String conversationId) {
        RecentStubs.logDialog(this, conversationId);
    }

    @Override
    public void syncConversation(Conversation conversation, boolean removed, long newTime, VoidCallback callback) {
        RecentStubs.deleteMessagesWithTime(this, conversation, removed, newTime, callback);
    }

    @Override
    public void checkBlocked(String conversationId, boolean blocked, Callback2 callback) {
        RecentStubs.setDraftAsync(this, conversationId, blocked, callback);
    }

    @Override
    public void clearMessages(String conversationId) {
        RecentStubs.clearMessages(this, conversationId);
    }

    @Override
    public ArrayList getTopConversations(boolean excludePrivate) {
        return RecentStubs.listPending(this, excludePrivate);
    }

    @Override
    public List getUnreadIds(boolean includeSystem) {
        return RecentStubs.listCached(this, includeSystem);
    }

    @Override
    public void loadConversationById(long id, boolean forceRefresh, Callback2 callback) {
        RecentStubs.loadByIdAsync(this, id, forceRefresh, callback);
    }

    @Override
    public void filterConversations(MessageTarget tf, boolean forward, BiCallback callback) {
        RecentStubs.syncMessagesWithCallback(this, tf, forward, callback);
    }

    @Override
    public void setDraft(String conversationId, long variant) {
        RecentStubs.onTimestampSet(this, conversationId, variant);
    }

    @Override
    public void setSyncEnabled(boolean enabled) {
        RecentStubs.logFlag(this, enabled);
    }

    /**
     * Reports false to the callback at once, on the calling thread, without touching the
     * conversation. A null callback throws NullPointerException here.
     */
    @Override
    public void deleteConversation(Conversation channel, Callback2<Boolean> callback) {
        callback.onCallBack(false);
    }

    @Override
    public void queryByKeyword(String conversationId, String keyword, Marker2 callback) {
        RecentStubs.onMessageDelivered(this, conversationId, keyword, callback);
    }

    @Override
    public void deleteByTypes(String conversationId, List types, Callback2 callback) {
        RecentStubs.updateListAsync(this, conversationId, types, callback);
    }

    @Override
    public boolean matchesKeyword(Conversation channel, String keyword) {
        return RecentStubs.checkConversation(this,channel, keyword);
    }

    @Override
    public void loadMessagesAsync(String conversationId, boolean forward, BiCallback callback) {
        RecentStubs.loadDialogAsync(this, conversationId, forward, callback);
    }

    @Override
    public ArrayList getConversationList() {
        return RecentStubs.getPendingList(this);
    }

    @Override
    public void clearAll() {
        RecentStubs.clearAll(this);
    }

    @Override
    public void addListener(VoidCallback callback) {
        RecentStubs.loadAllAsync(this, callback);
    }

    @Override
    public boolean isSyncing() {
        return RecentStubs.canLoadMore(this);
    }

    /**
     * Looks the id up in the QuickReplyMan of the stored user. A null or empty id returns null
     * before any lookup, and includePrivate plays no part in the result.
     */
    @Override
    public Conversation getConversation(String conversationId, boolean includePrivate) {
        if (!TextUtils.isEmpty(conversationId))
            return QuickReplyMan.getInstance(userId).getDialog(conversationId);
        return null;
    }

    @Override
    public boolean isTop(Conversation channel) {
        return RecentStubs.isConversationPinned(this, channel);
    }

    @Override
    public void removeCache(String conversationId) {
        RecentStubs.onDialogRemoved(this, conversationId);
    }

    @Override
    public boolean hasMore() {
        return RecentStubs.hasPendingChanges(this);
    }

    @Override
    public void queryPage(String conversationId, int page, int limit, BiCallback callback) {
        RecentStubs.loadWindowAsync(this, conversationId, page, limit, callback);
    }

    @Override
    public boolean isLoaded() {
        return RecentStubs.isSyncing(this);
    }

    @Override
    public void queryMessagesBy(String conversationId, boolean forward, BiCallback callback) {
        RecentStubs.loadConfigAsync(this, conversationId, forward, callback);
    }

    /**
     * Moves the conversation's local pair (last message id, sub id) to whichever is larger,
     * compared first part first, of itself and (minValue, maxValue). For example, with a stored
     * pair of (10, 5), an argument of (12, 1) gives (12, 1), and (10, 7) gives (10, 7). Either
     * (10, 3) or (8, 9) leaves (10, 5).
     */
    @Override
    public void deleteMessagesInRange(String conversationId, long minValue, long maxValue) {
        // The false flag has no effect in getConversation. An unknown or empty id yields null, and
        // then nothing is changed.
        Conversation conversation = getConversation(conversationId, false);
        if (conversation != null) {
            // A larger first part replaces both fields, even when maxValue is below the old sub
            // id.
            if (minValue > conversation.getLocalLastMessageId()) {
                conversation.setLocalLastMessageId(minValue);
                conversation.setLocalLastSubId(maxValue);
            } else if (minValue == conversation.getLocalLastMessageId()) {
                if (maxValue > conversation.getLocalLastSubId()) {
                    conversation.setLocalLastSubId(maxValue);
                }
            }
        }
    }

    /**
     * Same forward-only rule as deleteMessagesInRange, applied to the pair (firstUnreadId,
     * lastReadTime). With a stored pair of (100, 5000), the call (101, 4000) stores (101, 4000),
     * and (100, 6000) raises only the time to 6000. Either (100, 4500) or (99, 9000) leaves the
     * pair as it was.
     */
    @Override
    public void markReadUpTo(String conversationId, long messageId, long timestamp) {
        Conversation conversation = getConversation(conversationId, false);
        if (conversation != null) {
            // A larger message id wins and sets the time even if the new timestamp is earlier.
            if (messageId > conversation.getFirstUnreadId()) {
                conversation.setFirstUnreadId(messageId);
                conversation.setLastReadTime(timestamp);
            } else if (messageId == conversation.getFirstUnreadId()) {
                // On equal ids, only a later timestamp is kept.
                if (timestamp > conversation.getLastReadTime()) {
                    conversation.setLastReadTime(timestamp);
                }
            }
        }
    }

    @Override
    public void insertMessages(String conversationId, boolean flag, DefaultImplMessage message, List list) {
        RecentStubs.sendMessageToList(this, conversationId, flag, message, list);
    }

    @Override
    public void insertMessage(String conversationId, boolean flag, DefaultImplMessage message) {
        RecentStubs.logMessage(this, conversationId, flag, message);
    }

    /**
     * Does nothing with any of its arguments.
     */
    @Override
    public void insertMessageWithRange(String conversationId, boolean forward, DefaultImplMessage message, long startTime, long endTime) {
    }

    @Override
    public void queryUnreadCount(String conversationId, boolean flag, Marker2 callback) {
        RecentStubs.onMuteChanged(this, conversationId, flag, callback);
    }

    @Override
    public Conversation findConversation(String conversationId, boolean includePrivate) {
        // Unlike getConversation, this lookup goes through RecentStubs, and includePrivate is
        // passed on to it.
        return RecentStubs.getConversation(this, conversationId, includePrivate);
    }

    @Override
    public Conversation findConversationById(long id, boolean forceRefresh) {
        return RecentStubs.getByIdLong(this, id, forceRefresh);
    }

    @Override
    public Conversation findByIdOrNull(long id, boolean forceRefresh) {
        return RecentStubs.findByIdLong(this, id, forceRefresh);
    }

    @Override
    public void loadSummary(String conversationId, boolean includePrivate, Callback2 callback) {
        RecentStubs.loadConversationAsync(this, conversationId, includePrivate, callback);
    }

    @Override
    public void updateConversation(Conversation channel, boolean forceRefresh, long deletionTime) {
        RecentStubs.onSyncTimeChanged(this, channel, forceRefresh, deletionTime);
    }
}
