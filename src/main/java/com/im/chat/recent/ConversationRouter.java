/*
 * Routes each conversation call for one account to one of two back ends. The quick-reply
 * ConversationManagerImpl gets a call when RecentConversationKt.isQuickReplyId accepts its dialog
 * id, and the ConversationManager2 store gets every other call. Calls that carry a dialog id or a
 * conversation are routed by that id. List-wide, numeric-id and most load calls go to the store
 * alone, and reset goes to both. A null conversation is sent to an anonymous fallback that hands
 * every call to RecentStubs. Beyond the interface, the class adds many alias methods for
 * listeners, last-message updates, lookups and actions, most of which forward to the store, plus a
 * released flag that release sets.
 */
package com.im.chat.recent;

import com.zenlenix.CallbackUtils;
import com.zenlenix.CallbackUtils.BiCallback;
import com.zenlenix.CallbackUtils.Callback2;
import com.zenlenix.CallbackUtils.ContextCallback;
import com.zenlenix.CallbackUtils.VoidCallback;
import com.zenlenix.Marker2;
import com.zenlenix.database.Conversation;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.qiuckreply.engine.ConversationManagerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ConversationManager3 by delegation; it holds no conversation data of its own beyond
 * userId, the two back ends and the released flag.
 */
public class ConversationRouter implements ConversationManager3 {
    /**
     * The account this router serves; it is given to both back ends and is what getUserId returns.
     */
    private final long userId;
    /**
     * Default back end; it also owns the observer manager, pin manager, local data and current
     * dialog id that the alias methods below use.
     */
    ConversationManager2 store;
    /**
     * Back end only for dialog ids that RecentConversationKt.isQuickReplyId accepts.
     */
    ConversationManagerImpl quickReplyEngine;
    /**
     * Package-private, so callers outside the package reach a router through getInstance; both
     * back ends are built at once for the same userId.
     */
    ConversationRouter(long userId) {
        this.userId = userId;
        store = new ConversationManager2(userId);
        quickReplyEngine = new ConversationManagerImpl(userId);
    }

    /**
     * Resolves the router again through getInstance on every call instead of keeping a reference,
     * then hands out its store.
     */
    public static ConversationManager2 getConversationStore(long userId) {
        return getInstance(userId).store;
    }

    public static ConversationManagerImpl getQuickReplyEngine(long userId) {
        return getInstance(userId).quickReplyEngine;
    }

    /**
     * Every static getter in this class goes through here to
     * ConversationHelper.getConversationManager.
     */
    public static ConversationRouter getInstance(long userId) {
        return ConversationHelper.getConversationManager(userId);
    }

    /**
     * Picks the back end for a conversation by its normalized dialog id; null gets a new fallback
     * object, built again on each such call.
     */
    private ConversationManager3 selectService(Conversation conversation) {
        if (conversation == null) {
            // Without a conversation every call falls back to the interface's default behaviour
            return new ConversationManager3() {
                @Override
                public void updateLastReadTime(Conversation conversation, long boundaryMsgId) {
                    // Each fallback method passes the fallback itself as the first argument to
                    // RecentStubs, so RecentStubs sees the fallback, not the router, as its
                    // caller.
                    RecentStubs.onConversationTimeChanged(this, conversation, boundaryMsgId);
                }

                @Override
                public void saveMessageRecord(String dialogId, String tag, long start, long end, String path) {
                    RecentStubs.logTopicChange(this, dialogId, tag, start, end, path);
                }

                @Override
                public boolean hasUnreadOfType(String dialogId, int msgId) {
                    return RecentStubs.isTopicMuted(this, dialogId, msgId);
                }

                @Override
                public boolean isLoaded() {
                    return RecentStubs.isSyncing(this);
                }

                @Override
                public void queryConversationList(String dialogId, boolean topicParent, Marker2 listener) {
                    RecentStubs.onPinnedChanged(this, dialogId, topicParent, listener);
                }

                @Override
                public void insertMessages(String dialogId, boolean isNew, DefaultImplMessage message, List<DefaultImplMessage> messages) {
                    RecentStubs.sendMessageToList(this, dialogId, isNew, message, messages);
                }

                @Override
                public void insertMessage(String dialogId, boolean isNew, DefaultImplMessage message) {
                    RecentStubs.logMessage(this, dialogId, isNew, message);
                }

                @Override
                public void clearAll() {
                    RecentStubs.clearAll(this);
                }

                @Override
                public void setSyncEnabled(boolean enabled) {
                    RecentStubs.logFlag(this, enabled);
                }

                @Override
                public Conversation findConversation(String dialogId, boolean topicParent) {
                    return RecentStubs.getConversation(this, dialogId, topicParent);
                }

                @Override
                public void fetchMessagesAsync(String dialogId, List<DefaultImplMessage> results, VoidCallback callback) {
                    RecentStubs.deleteMessagesAsync(this, dialogId, results, callback);
                }

                @Override
                public boolean existsConversation(String dialogId, boolean topicParent) {
                    return RecentStubs.containsDialog(this, dialogId, topicParent);
                }

                @Override
                public void queryUnreadCount(String dialogId, boolean topicParent, Marker2 listener) {
                    RecentStubs.onMuteChanged(this, dialogId, topicParent, listener);
                }

                @Override
                public void queryConversationByType(String dialogId, int msgId, Callback2<Boolean> callback) {
                    RecentStubs.loadPageAsync(this, dialogId, msgId, callback);
                }

                @Override
                public List<Conversation> getAllConversations() {
                    return RecentStubs.getAllDialogs(this);
                }

                @Override
                public void syncConversation(Conversation conversation, boolean mute, long duration, VoidCallback callback) {
                    RecentStubs.deleteMessagesWithTime(this, conversation, mute, duration, callback);
                }

                @Override
                public void deleteConversation(Conversation conversation, Callback2<Boolean> callback) {
                    RecentStubs.markConversationRead(this, conversation, callback);
                }

                @Override
                public void reset() {}

                @Override
                public void saveRange(String dialogId, String tag, long start, long end) {
                    RecentStubs.onRangeChanged(this, dialogId, tag, start, end);
                }

                @Override
                public void insertMessageWithRange(String dialogId, boolean isNew, DefaultImplMessage message, long msgId, long subId) {
                    RecentStubs.logMessageRange(this, dialogId, isNew, message, msgId, subId);
                }

                @Override
                public void renameConversation(String dialogId, String name) {
                    RecentStubs.onNameChanged(this, dialogId, name);
                }

                @Override
                public long getLastMessageTime(String dialogId) {
                    return RecentStubs.fetchCountByDialog(this, dialogId);
                }

                @Override
                public void checkBlocked(String dialogId, boolean blocked, Callback2<Boolean> callback) {
                    RecentStubs.setDraftAsync(this, dialogId, blocked, callback);
                }

                @Override
                public List<Long> getUnreadIds(boolean isGroup) {
                    return RecentStubs.listCached(this, isGroup);
                }

                @Override
                public void setDraft(String dialogId, long updateTime) {
                    RecentStubs.onTimestampSet(this, dialogId, updateTime);
                }

                @Override
                public void notifyChanged(Conversation conversation, VoidCallback callback) {
                    RecentStubs.refreshConversationAsync(this, conversation, callback);
                }

                @Override
                public void queryPage(String dialogId, int page, int pageSize, BiCallback<Boolean, Integer> callback) {
                    RecentStubs.loadWindowAsync(this, dialogId, page, pageSize, callback);
                }

                @Override
                public void saveRangeWithFlag(String dialogId, String tag, long start, long end, boolean append) {
                    RecentStubs.onRangeFlagChanged(this, dialogId, tag, start, end, append);
                }

                @Override
                public void setStatus(String dialogId, int count) {
                    RecentStubs.onCountChanged(this, dialogId, count);
                }

                @Override
                public void queryMessagesBy(String dialogId, boolean topicParent, BiCallback<Boolean, Conversation> callback) {
                    RecentStubs.loadConfigAsync(this, dialogId, topicParent, callback);
                }

                @Override
                public Conversation getConversation(String dialogId, boolean topicParent) {
                    return RecentStubs.getConversation(this, dialogId, topicParent);
                }

                @Override
                public ArrayList<Conversation> getConversationList() {
                    return RecentStubs.getPendingList(this);
                }

                @Override
                public void clearCache() {
                    RecentStubs.logNothing(this);
                }

                @Override
                public void queryPagedMessages(String dialogId, boolean topicParent, int seconds, Callback2<Boolean> callback) {
                    RecentStubs.loadCountAsync(this, dialogId, topicParent, seconds, callback);
                }

                @Override
                public Conversation findConversationById(long targetId, boolean group) {
                    return RecentStubs.getByIdLong(this, targetId, group);
                }

                @Override
                public void updateConversation(Conversation conversation, boolean mute, long muteUntil) {
                    RecentStubs.onSyncTimeChanged(this, conversation, mute, muteUntil);
                }

                @Override
                public boolean matchesKeyword(Conversation conversation, String keyword) {
                    return RecentStubs.checkConversation(this, conversation, keyword);
                }

                @Override
                public boolean hasMore() {
                    return RecentStubs.hasPendingChanges(this);
                }

                @Override
                public void removeConversation(String dialogId) {
                    RecentStubs.logDialog(this, dialogId);
                }

                @Override
                public ArrayList<Conversation> getTopConversations(boolean includeAll) {
                    return RecentStubs.listPending(this, includeAll);
                }

                @Override
                public long getUserId() {
                    // Unlike the other fallback methods, this one does not call RecentStubs; it
                    // reports -1 as the user id.
                    return -1;
                }

                @Override
                public void loadConversationById(long targetId, boolean group, Callback2<Conversation> callback) {
                    RecentStubs.loadByIdAsync(this, targetId, group, callback);
                }

                @Override
                public void markReadUpTo(String dialogId, long msgId, long time) {
                    RecentStubs.logRange(this, dialogId, msgId, time);
                }

                @Override
                public void clearMessages(String dialogId) {
                    RecentStubs.clearMessages(this, dialogId);
                }

                @Override
                public void muteConversation(String dialogId) {
                    RecentStubs.logDialogId(this, dialogId);
                }

                @Override
                public void deleteMessagesInRange(String dialogId, long msgId, long subId) {
                    RecentStubs.logRangeAt(this, dialogId, msgId, subId);
                }

                @Override
                public boolean isTop(Conversation conversation) {
                    return RecentStubs.isConversationPinned(this, conversation);
                }

                @Override
                public void loadDraft(String dialogId, Callback2<Boolean> callback) {
                    RecentStubs.requestDialogAsync(this, dialogId, callback);
                }

                @Override
                public void deleteByTypes(String dialogId, List<Integer> types, Callback2<Boolean> callback) {
                    RecentStubs.updateListAsync(this, dialogId, types, callback);
                }

                @Override
                public HashMap<Long, Conversation> getConversationMap() {
                    return RecentStubs.getDialogMap(this);
                }

                @Override
                public void queryByName(String name, String dialogId, Marker2 listener) {
                    RecentStubs.searchByName(this, name, dialogId, listener);
                }

                @Override
                public String getDraft(String dialogId) {
                    return RecentStubs.getDialogTitle(this, dialogId);
                }

                @Override
                public void setUnreadCount(Conversation conversation, int action) {
                    RecentStubs.setUnreadCount(this, conversation, action);
                }

                @Override
                public void sendMessages(String dialogId, boolean isNew, DefaultImplMessage message, List<DefaultImplMessage> messages, BiCallback<Long, Long> callback) {
                    RecentStubs.sendMessageWithCallback(this, dialogId, isNew, message, messages, callback);
                }

                @Override
                public void queryByKeyword(String keyword, String dialogId, Marker2 listener) {
                    RecentStubs.onMessageDelivered(this, keyword, dialogId, listener);
                }

                @Override
                public void filterConversations(MessageTarget target, boolean create, BiCallback<Conversation, Integer> callback) {
                    RecentStubs.syncMessagesWithCallback(this, target, create, callback);
                }

                @Override
                public void loadMessagesAsync(String dialogId, boolean topicParent, BiCallback<Boolean, Conversation> callback) {
                    RecentStubs.loadDialogAsync(this, dialogId, topicParent, callback);
                }

                @Override
                public void setPinned(String dialogId, boolean pinned) {
                    RecentStubs.setPinned(this, dialogId, pinned);
                }

                @Override
                public boolean isSyncing() {
                    return RecentStubs.canLoadMore(this);
                }

                @Override
                public void setLastTime(String dialogId, long msgId) {
                    RecentStubs.onPositionChanged(this, dialogId, msgId);
                }

                @Override
                public List<Integer> getMessageIds(String dialogId, boolean topicParent) {
                    return RecentStubs.listDialogs(this, dialogId, topicParent);
                }

                @Override
                public String getDisplayName(Conversation conversation, boolean preferNickname) {
                    return RecentStubs.getConversationKey(this, conversation, preferNickname);
                }

                @Override
                public Conversation findByIdOrNull(long targetId, boolean group) {
                    return RecentStubs.findByIdLong(this, targetId, group);
                }

                @Override
                public void loadSummary(String dialogId, boolean topicParent, Callback2<Conversation> callback) {
                    RecentStubs.loadConversationAsync(this, dialogId, topicParent, callback);
                }

                @Override
                public void addMessage(DefaultImplMessage message) {
                    RecentStubs.onMessageReceived(this, message);
                }

                @Override
                public void addListener(VoidCallback listener) {
                    RecentStubs.loadAllAsync(this, listener);
                }

                @Override
                public void removeCache(String dialogId) {
                    RecentStubs.onDialogRemoved(this, dialogId);
                }

                @Override
                public <I> void forEachItem(String dialogId, boolean reverse, ContextCallback<I, Boolean> callback) {
                    RecentStubs.onTopicLoaded(this, dialogId, reverse, callback);
                }

                @Override
                public void removeByTypes(String dialogId, List<Integer> types) {
                    RecentStubs.onListChanged(this, dialogId, types);
                }
            };
        }
        // For example, a conversation whose normalized id passes isQuickReplyId goes to
        // quickReplyEngine, and any other conversation goes to store.
        return RecentConversationKt.isQuickReplyId(conversation.getNormalizedDialogId()) ? quickReplyEngine : store;
    }

    /**
     * Makes the same choice as selectService, but on a bare dialog id and with no special case for
     * null.
     */
    private ConversationManager3 selectServiceForDialog(String dialogId) {
        return RecentConversationKt.isQuickReplyId(dialogId) ? quickReplyEngine : store;
    }

    @Override
    public void updateLastReadTime(Conversation conversation, long boundaryMsgId) {
        // This method and deleteConversation, updateConversation, matchesKeyword, setUnreadCount
        // and getDisplayName route through selectService, so a null conversation reaches the
        // RecentStubs fallback rather than failing here.
        selectService(conversation).updateLastReadTime(conversation, boundaryMsgId);
    }

    @Override
    public void saveMessageRecord(String dialogId, String tag, long start, long end, String path) {
        // Dialog-id calls pick the back end by id alone and pass every argument through unchanged.
        selectServiceForDialog(dialogId).saveMessageRecord(dialogId,tag,start,end,path);
    }

    @Override
    public boolean hasUnreadOfType(String dialogId, int msgId) {
        return selectServiceForDialog(dialogId).hasUnreadOfType(dialogId,msgId);
    }

    @Override
    public boolean isLoaded() {
        // Load state comes from the store only; the quick-reply engine's state is not consulted.
        return store.isLoaded();
    }

    @Override
    public void queryConversationList(String dialogId, boolean topicParent, Marker2 listener) {
        selectServiceForDialog(dialogId).queryConversationList(dialogId, topicParent, listener);
    }

    @Override
    public void insertMessages(String dialogId, boolean isNew, DefaultImplMessage message, List<DefaultImplMessage> messages) {
        // This call is not delegated to either back end; it goes to RecentStubs with the router
        // itself as the caller.
        RecentStubs.sendMessageToList(this,dialogId, isNew, message, messages);
    }

    @Override
    public void insertMessage(String dialogId, boolean isNew, DefaultImplMessage message) {
        // A single-message insert becomes insertMessageWithRange with 0 for both msgId and subId,
        // so the back end's own insertMessage is never reached from this method.
        selectServiceForDialog(dialogId).insertMessageWithRange(dialogId, isNew, message, 0, 0);
    }

    @Override
    public void clearAll() {
        // Clearing, sync switching and the list-wide queries that follow act on the store alone.
        store.clearAll();
    }

    @Override
    public void setSyncEnabled(boolean enabled) {
        store.setSyncEnabled(enabled);
    }

    @Override
    public Conversation findConversation(String dialogId, boolean topicParent) {
        return selectServiceForDialog(dialogId).findConversation(dialogId, topicParent);
    }

    @Override
    public void fetchMessagesAsync(String dialogId, List<DefaultImplMessage> results, VoidCallback callback) {
        selectServiceForDialog(dialogId).fetchMessagesAsync(dialogId, results, callback);
    }

    @Override
    public boolean existsConversation(String dialogId, boolean topicParent) {
        return selectServiceForDialog(dialogId).existsConversation(dialogId,topicParent);
    }

    @Override
    public void queryUnreadCount(String dialogId, boolean topicParent, Marker2 listener) {
        selectServiceForDialog(dialogId).queryUnreadCount(dialogId,topicParent,listener);
    }

    @Override
    public void queryConversationByType(String dialogId, int msgId, Callback2<Boolean> callback) {
        selectServiceForDialog(dialogId).queryConversationByType(dialogId,msgId,callback);
    }

    @Override
    public List<Conversation> getAllConversations() {
        return store.getAllConversations();
    }

    @Override
    public void syncConversation(Conversation conversation, boolean mute, long duration, VoidCallback callback) {
        // Mute sync goes to the store even when the conversation's id is a quick-reply id, unlike
        // updateConversation, which routes by id.
        store.syncConversation(conversation,mute,duration,callback);
    }

    @Override
    public void deleteConversation(Conversation conversation, Callback2<Boolean> callback) {
        selectService(conversation).deleteConversation(conversation,callback);
    }

    @Override
    public void reset() {
        // Reset is the only interface call sent to both back ends, and the store is reset first.
        store.reset();
        quickReplyEngine.reset();
    }

    @Override
    public void saveRange(String dialogId, String tag, long start, long end) {
        selectServiceForDialog(dialogId).saveRange(dialogId, tag, start, end);
    }

    @Override
    public void insertMessageWithRange(String dialogId, boolean isNew, DefaultImplMessage message, long msgId, long subId) {
        selectServiceForDialog(dialogId).insertMessageWithRange(dialogId, isNew, message, msgId, subId);
    }

    @Override
    public void renameConversation(String dialogId, String name) {
        selectServiceForDialog(dialogId).renameConversation(dialogId,name);
    }

    @Override
    public long getLastMessageTime(String dialogId) {
        return store.getLastMessageTime(dialogId);
    }

    @Override
    public void checkBlocked(String dialogId, boolean blocked, Callback2<Boolean> callback) {
        selectServiceForDialog(dialogId).checkBlocked(dialogId,blocked, callback);
    }

    @Override
    public List<Long> getUnreadIds(boolean isGroup) {
        // Unread ids come from the store, split by isGroup; quick-reply ids play no part.
        return store.getUnreadIds(isGroup);
    }

    @Override
    public void setDraft(String dialogId, long updateTime) {
        selectServiceForDialog(dialogId).setDraft(dialogId,updateTime);
    }

    @Override
    public void notifyChanged(Conversation conversation, VoidCallback callback) {
        store.notifyChanged(conversation, callback);
    }

    @Override
    public void queryPage(String dialogId, int page, int pageSize, BiCallback<Boolean, Integer> callback) {
        selectServiceForDialog(dialogId).queryPage(dialogId,page, pageSize,callback);
    }

    @Override
    public void saveRangeWithFlag(String dialogId, String tag, long start, long end, boolean append) {
        selectServiceForDialog(dialogId).saveRangeWithFlag(dialogId, tag, start, end, append);
    }

    @Override
    public void setStatus(String dialogId, int count) {
        selectServiceForDialog(dialogId).setStatus(dialogId,count);
    }

    @Override
    public void queryMessagesBy(String dialogId, boolean topicParent, BiCallback<Boolean, Conversation> callback) {
        selectServiceForDialog(dialogId).queryMessagesBy(dialogId,topicParent,callback);
    }

    @Override
    public Conversation getConversation(String dialogId, boolean topicParent) {
        return selectServiceForDialog(dialogId).getConversation(dialogId, topicParent);
    }

    @Override
    public ArrayList<Conversation> getConversationList() {
        return store.getConversationList();
    }

    @Override
    public void clearCache() {
        store.clearCache();
    }

    @Override
    public void queryPagedMessages(String dialogId, boolean topicParent, int seconds, Callback2<Boolean> callback) {
        selectServiceForDialog(dialogId).queryPagedMessages(dialogId, topicParent, seconds, callback);
    }

    @Override
    public Conversation findConversationById(long targetId, boolean group) {
        // Lookups by numeric target id (this one, findByIdOrNull and loadConversationById) have no
        // dialog id to route on, so they use the store.
        return store.findConversationById(targetId, group);
    }

    @Override
    public void updateConversation(Conversation conversation, boolean mute, long muteUntil) {
        selectService(conversation).updateConversation(conversation, mute,muteUntil);
    }

    @Override
    public boolean matchesKeyword(Conversation conversation, String keyword) {
        return selectService(conversation).matchesKeyword(conversation, keyword);
    }

    @Override
    public boolean hasMore() {
        return store.hasMore();
    }

    @Override
    public void removeConversation(String dialogId) {
        selectServiceForDialog(dialogId).removeConversation(dialogId);
    }

    @Override
    public final ArrayList<Conversation> getTopConversations(boolean includeAll) {
        // Declared final here; the list comes from the store only.
        return store.getTopConversations(includeAll);
    }

    @Override
    public long getUserId() {
        // Returns this router's account, whereas the null fallback returns -1.
        return userId;
    }

    @Override
    public void loadConversationById(long targetId, boolean group, Callback2<Conversation> callback) {
        store.loadConversationById(targetId, group,callback);
    }

    @Override
    public void markReadUpTo(String dialogId, long msgId, long time) {
        selectServiceForDialog(dialogId).markReadUpTo(dialogId, msgId, time);
    }

    @Override
    public void clearMessages(String dialogId) {
        selectServiceForDialog(dialogId).clearMessages(dialogId);
    }

    @Override
    public void muteConversation(String dialogId) {
        selectServiceForDialog(dialogId).muteConversation(dialogId);
    }

    @Override
    public void deleteMessagesInRange(String dialogId, long msgId, long subId) {
        selectServiceForDialog(dialogId).deleteMessagesInRange(dialogId, msgId, subId);
    }

    @Override
    public boolean isTop(Conversation conversation) {
        // This method routes through the dialog id instead of selectService, so conversation must
        // not be null: getNormalizedDialogId is called on it directly.
        return selectServiceForDialog(conversation.getNormalizedDialogId()).isTop(conversation);
    }

    @Override
    public void loadDraft(String dialogId, Callback2<Boolean> callback) {
        selectServiceForDialog(dialogId).loadDraft(dialogId,callback);
    }

    @Override
    public void deleteByTypes(String dialogId, List<Integer> types, Callback2<Boolean> callback) {
        selectServiceForDialog(dialogId).deleteByTypes(dialogId,types,callback);
    }

    @Override
    public HashMap<Long, Conversation> getConversationMap() {
        return store.getConversationMap();
    }

    @Override
    public void queryByName(String name, String dialogId, Marker2 listener) {
        selectServiceForDialog(dialogId).queryByName(name, dialogId, listener);
    }

    @Override
    public String getDraft(String dialogId) {
        return selectServiceForDialog(dialogId).getDraft(dialogId);
    }

    @Override
    public void setUnreadCount(Conversation conversation, int action) {
        selectService(conversation).setUnreadCount(conversation, action);
    }

    @Override
    public void sendMessages(String dialogId, boolean isNew, DefaultImplMessage message, List<DefaultImplMessage> messages, BiCallback<Long, Long> callback) {
        selectServiceForDialog(dialogId).sendMessages(dialogId,isNew,message,messages,callback);
    }

    @Override
    public void queryByKeyword(String keyword, String dialogId, Marker2 listener) {
        selectServiceForDialog(dialogId).queryByKeyword(keyword, dialogId, listener);
    }

    @Override
    public void filterConversations(MessageTarget target, boolean create, BiCallback<Conversation, Integer> callback) {
        // Target-based filtering and async message loads go only to the store.
        store.filterConversations(target,create,callback);
    }

    @Override
    public void loadMessagesAsync(String dialogId, boolean topicParent, BiCallback<Boolean, Conversation> callback){
        store.loadMessagesAsync(dialogId,topicParent,callback);
    }

    @Override
    public void setPinned(String dialogId, boolean pinned) {
        selectServiceForDialog(dialogId).setPinned(dialogId,pinned);
    }

    @Override
    public boolean isSyncing() {
        return store.isSyncing();
    }

    @Override
    public void setLastTime(String dialogId, long msgId) {
        selectServiceForDialog(dialogId).setLastTime(dialogId,msgId);
    }

    @Override
    public List<Integer> getMessageIds(String dialogId, boolean topicParent) {
        return selectServiceForDialog(dialogId).getMessageIds(dialogId,topicParent);
    }

    @Override
    public String getDisplayName(Conversation conversation, boolean preferNickname) {
        return selectService(conversation).getDisplayName(conversation, preferNickname);
    }

    @Override
    public Conversation findByIdOrNull(long targetId, boolean group) {
        return store.findByIdOrNull(targetId, group);
    }

    @Override
    public void loadSummary(String dialogId, boolean topicParent, Callback2<Conversation> callback) {
        selectServiceForDialog(dialogId).loadSummary(dialogId, topicParent, callback);
    }

    @Override
    public void addMessage(DefaultImplMessage message) {
        // Messages that are null or whose origin sub id is 0 are dropped, and the rest are routed
        // by their own dialog id. For example, a message with originSubId 5 is passed on and one
        // with 0 is not.
        if (message != null && message.getOriginSubId() != 0) {
            selectServiceForDialog(message.getDialogId()).addMessage(message);
        }
    }

    @Override
    public void addListener(VoidCallback listener) {
        // This one-argument addListener goes to the store; the per-dialog overload further down
        // takes a dialog id and a Marker2 instead.
        store.addListener(listener);
    }

    @Override
    public void removeCache(String dialogId) {
        // Like insertMessages, this goes to RecentStubs with the router as the caller rather than
        // to a back end.
        RecentStubs.onDialogRemoved(this, dialogId);
    }

    public boolean isLoaded2() {
        return this.store.hasMore();
    }

    @Override
    public <I> void forEachItem(String dialogId, boolean reverse, ContextCallback<I, Boolean> callback) {
        selectServiceForDialog(dialogId).forEachItem(dialogId,reverse,callback);
    }

    @Override
    public void removeByTypes(String dialogId, List<Integer> types) {
        selectServiceForDialog(dialogId).removeByTypes(dialogId,types);
    }

    /**
     * Asks the store to load local data if it needs to, and returns this so the call can be
     * chained.
     */
    protected ConversationRouter initStore(){
        store.loadLocalIfNeeded();
        return this;
    }

    public Conversation queryConversation(String dialogId, boolean topicParent) {
        // Looks up through the store's findConversationOrTopic whatever the dialog id, with no
        // quick-reply routing.
        return store.findConversationOrTopic(dialogId,topicParent);
    }
    // ---- the account's router in use, and its end ----

    private volatile boolean released;

    /** A released router is replaced by a new one on the next lookup. */
    public boolean isStale() {
        return released;
    }

    /**
     * Reads the same flag as isStale.
     */
    public boolean isReleased() {
        return released;
    }

    /**
     * The flag is set before the store is released. Because it is volatile, other threads see it
     * through isStale or isReleased without locking, and nothing in this class clears it again.
     */
    public void release() {
        released = true;
        store.release();
    }

    /**
     * getDefault and getLoader are two more names for getConversationStore.
     */
    public static ConversationManager2 getDefault(long userId) {
        return getConversationStore(userId);
    }

    public static ConversationManager2 getLoader(long userId) {
        return getConversationStore(userId);
    }

    /**
     * Another name for getInstance.
     */
    public static ConversationRouter getConversationRouter(long userId) {
        return getInstance(userId);
    }

    // ---- listeners of one dialog (each kept by the observables of its type) ----

    public void addListener(String dialogId, boolean topicParent, Marker2 listener) {
        // Per-dialog listeners live in the store's observer manager, keyed by dialog id and
        // topicParent. Every add, register, subscribe and observe alias below ends here, whatever
        // kind of listener its name suggests.
        store.getObserverManager().addObserver(dialogId, topicParent, listener);
    }

    public void removeListener(String dialogId, boolean topicParent, Marker2 listener) {
        // Every remove, unregister and unsubscribe alias ends here; pass the same dialog id,
        // topicParent and listener that were used to add it.
        store.getObserverManager().removeObserver(dialogId, topicParent, listener);
    }

    /**
     * Each method from here to the folder pair is a second name for addListener or removeListener.
     * Since they make the same call, the name does not change what the listener receives.
     */
    public void addDialogListener(String dialogId, boolean topicParent, Marker2 listener) {
        addListener(dialogId, topicParent, listener);
    }

    public void removeDialogListener(String dialogId, boolean topicParent, Marker2 listener) {
        removeListener(dialogId, topicParent, listener);
    }

    public void addObserver(String dialogId, boolean topicParent, Marker2 listener) {
        addListener(dialogId, topicParent, listener);
    }

    public void removeObserver(String dialogId, boolean topicParent, Marker2 listener) {
        removeListener(dialogId, topicParent, listener);
    }

    public void observeConversation(String dialogId, boolean topicParent, Marker2 listener) {
        addListener(dialogId, topicParent, listener);
    }

    public void registerMessageLimitListener(String dialogId, boolean topicParent, Marker2 listener) {
        addListener(dialogId, topicParent, listener);
    }

    public void unregisterMessageLimitListener(String dialogId, boolean topicParent, Marker2 listener) {
        removeListener(dialogId, topicParent, listener);
    }

    public void registerDialogObserver(String dialogId, boolean topicParent, Marker2 listener) {
        addListener(dialogId, topicParent, listener);
    }

    public void unregisterDialogObserver(String dialogId, boolean topicParent, Marker2 listener) {
        removeListener(dialogId, topicParent, listener);
    }

    public void subscribeConversation(String dialogId, boolean topicParent, Marker2 listener) {
        addListener(dialogId, topicParent, listener);
    }

    public void unsubscribeConversation(String dialogId, boolean topicParent, Marker2 listener) {
        removeListener(dialogId, topicParent, listener);
    }

    public void registerConversationListener(String dialogId, boolean topicParent, Marker2 listener) {
        addListener(dialogId, topicParent, listener);
    }

    public void unregisterConversationListener(String dialogId, boolean topicParent, Marker2 listener) {
        removeListener(dialogId, topicParent, listener);
    }

    public void addLeftListener(String dialogId, boolean topicParent, Marker2 listener) {
        addListener(dialogId, topicParent, listener);
    }

    public void removeLeftListener(String dialogId, boolean topicParent, Marker2 listener) {
        removeListener(dialogId, topicParent, listener);
    }

    public void addSecuredListener(String dialogId, boolean topicParent, Marker2 listener) {
        addListener(dialogId, topicParent, listener);
    }

    public void removeSecuredListener(String dialogId, boolean topicParent, Marker2 listener) {
        removeListener(dialogId, topicParent, listener);
    }

    public void addTopicUnreadMutedListener(String dialogId, boolean topicParent, Marker2 listener) {
        addListener(dialogId, topicParent, listener);
    }

    public void removeTopicUnreadMutedListener(String dialogId, boolean topicParent, Marker2 listener) {
        removeListener(dialogId, topicParent, listener);
    }

    public void addScreenShotListener(String dialogId, boolean topicParent, Marker2 listener) {
        addListener(dialogId, topicParent, listener);
    }

    public void removeScreenShotListener(String dialogId, boolean topicParent, Marker2 listener) {
        removeListener(dialogId, topicParent, listener);
    }

    /** Listeners of a dialog's row in one folder. */
    public void registerFolderListener(String folderKey, String dialogId, Marker2 listener) {
        // Folder listeners are keyed by folder key and dialog id, with no topicParent.
        store.getObserverManager().addFolderObserver(folderKey, dialogId, listener);
    }

    public void unregisterFolderListener(String folderKey, String dialogId, Marker2 listener) {
        store.getObserverManager().removeFolderObserver(folderKey, dialogId, listener);
    }

    /**
     * addTypeListener and removeTypeListener are aliases for the folder pair.
     */
    public void addTypeListener(String folderKey, String dialogId, Marker2 listener) {
        registerFolderListener(folderKey, dialogId, listener);
    }

    public void removeTypeListener(String folderKey, String dialogId, Marker2 listener) {
        unregisterFolderListener(folderKey, dialogId, listener);
    }

    // ---- the last message of a chat ----

    public void updateLastMsg(String dialogId, boolean isNew, DefaultImplMessage message, List<DefaultImplMessage> messages, BiCallback<Long, Long> callback) {
        // Routed by dialog id to the chosen back end's sendMessages, which returns its result to
        // the callback as a pair of longs.
        selectServiceForDialog(dialogId).sendMessages(dialogId, isNew, message, messages, callback);
    }

    public void updateConversation(String dialogId, boolean isNew, DefaultImplMessage message, List<DefaultImplMessage> messages, BiCallback<Long, Long> callback) {
        updateLastMsg(dialogId, isNew, message, messages, callback);
    }

    public void showLastMsg(String dialogId, boolean isNew, DefaultImplMessage message) {
        // Calls the chosen back end's insertMessage directly, unlike the router's own
        // insertMessage, which becomes insertMessageWithRange with zero ids.
        selectServiceForDialog(dialogId).insertMessage(dialogId, isNew, message);
    }

    public void notifyChanged(String dialogId, boolean isNew, DefaultImplMessage message) {
        // Another name for showLastMsg.
        showLastMsg(dialogId, isNew, message);
    }

    public void updateLastMsgWithIds(String dialogId, boolean isNew, DefaultImplMessage message, long msgId, long subId) {
        // Same routing as the interface's insertMessageWithRange.
        selectServiceForDialog(dialogId).insertMessageWithRange(dialogId, isNew, message, msgId, subId);
    }

    /** A message whose send did not finish before the app stopped. */
    public void markSendingFailed(String dialogId, String messageId, long createTime, long sendTime, String content) {
        // The conversation is looked up with topicParent true; if there is none, nothing is
        // recorded.
        Conversation conversation = getConversation(dialogId, true);
        if (conversation == null) {
            return;
        }
        // The list is copied, so the conversation changes only through setSendFailList below, and
        // a missing list starts out empty.
        List<Conversation.SendFailMessage> sendFailList = conversation.getSendFailList() == null ? new ArrayList<>() : new ArrayList<>(conversation.getSendFailList());
        // messageId is the uuid userId_deviceId_msgId_subId (MsgManager.assignUuid): the message is its msgId and subId.
        long msgId;
        long subId;
        // After splitting on underscores, parts 2 and 3 give the ids. For example, 7_9_120_4 gives
        // msgId 120 and subId 4. An id with fewer than four parts, a part that is not a number, or
        // a null id throws, and both ids fall back to 0.
        try {
            String[] parts = messageId.split("_");
            msgId = Long.parseLong(parts[2]);
            subId = Long.parseLong(parts[3]);
        } catch (RuntimeException e) {
            msgId = 0;
            subId = 0;
        }
        // There is no duplicate check, so marking the same message twice adds two entries.
        sendFailList.add(new Conversation.SendFailMessage(msgId, subId));
        conversation.setSendFailList(sendFailList);
        // The changed conversation goes back through store.updateConversation.
        store.updateConversation(conversation);
    }

    public void refreshConversations() {
        // Notifies the recent updater for this account under the name All.
        ConversationHelper.getRecentUpdater().onNamedChanged(userId, "All");
    }

    // ---- mentions and reactions ----

    public boolean hasUnreadMention(Conversation conversation) {
        return store.isTop(conversation);
    }

    public void clearAtMessage(String dialogId, long msgId) {
        store.queryConversationByType(dialogId, (int) msgId, null);
    }

    public void clearAtMessage(String dialogId, String msgId) {
        // A msgId that is not a number, null included, makes parseLong throw and is ignored. For
        // example, "42" is passed on as 42, while "abc" does nothing.
        try {
            clearAtMessage(dialogId, Long.parseLong(msgId));
        } catch (NumberFormatException ignored) {
        }
    }

    /** Own messages whose reactions were seen. */
    public void clearUnreadReactions(String dialogId, List<Integer> msgIds) {
        // removeAll changes the conversation's own id list and returns true only if it removed
        // something, so the update, the REACTED dispatch and the notice removal run only on a real
        // change. For example, unread ids [3, 5] with msgIds [5, 8] leave [3] and run all three
        // steps; msgIds [8] changes nothing and runs none of them.
        Conversation conversation = getConversation(dialogId, true);
        if (conversation != null && conversation.getUnreadReactionIds() != null && conversation.getUnreadReactionIds().removeAll(msgIds)) {
            store.updateConversation(conversation);
            store.getObserverManager().dispatchChange(dialogId, true, com.im.chat.recent.observer.ChangeType.REACTED);
            // a reaction notice whose message has no unread reactions left goes
            com.im.common.notice.NoticeManager3.getInstance(userId).removeNoticesFor(dialogId);
        }
    }

    public void clearAllUnreadReactions(String dialogId) {
        Conversation conversation = getConversation(dialogId, true);
        if (conversation != null && conversation.getUnreadReactionIds() != null) {
            // A copy is passed because clearUnreadReactions removes ids from the conversation's
            // list itself.
            clearUnreadReactions(dialogId, new ArrayList<>(conversation.getUnreadReactionIds()));
        }
    }

    // ---- finding or making a chat ----

    public Conversation getConversationById(long targetId, boolean group) {
        // This lookup and the next three all return store.findConversationById for the id, whether
        // the id is called a target, contact or user id.
        return store.findConversationById(targetId, group);
    }

    public Conversation getConversationByContactId(long contactId, boolean group) {
        return store.findConversationById(contactId, group);
    }

    public Conversation getUserConversation(long targetId, boolean group) {
        return store.findConversationById(targetId, group);
    }

    public Conversation getDialogInfoFromAll(long targetId, boolean group) {
        return store.findConversationById(targetId, group);
    }

    /**
     * Another name for the store's getConversationList.
     */
    public ArrayList<Conversation> getConversations() {
        return store.getConversationList();
    }

    public boolean isPinned(Conversation conversation) {
        // A null conversation gives false; otherwise the store's pin manager decides by normalized
        // dialog id.
        return conversation != null && store.getPinManager().isPinned(conversation.getNormalizedDialogId());
    }

    /**
     * The two overloads load by numeric id or by dialog id, and both go to the store.
     */
    public void loadConversation(long targetId, boolean group, Callback2<Conversation> callback) {
        store.loadConversationById(targetId, group, callback);
    }

    public void loadConversation(String dialogId, boolean topicParent, Callback2<Conversation> callback) {
        store.loadSummary(dialogId, topicParent, callback);
    }

    public void queryConversationWithCallback(String dialogId, boolean topicParent, Callback2<Conversation> callback) {
        store.loadSummary(dialogId, topicParent, callback);
    }

    /**
     * Loads the summary with a null callback, so the caller gets no result.
     */
    public void ensureDialog(String dialogId, boolean topicParent) {
        store.loadSummary(dialogId, topicParent, null);
    }

    public void refreshConversation(String dialogId, boolean topicParent) {
        // Asks the store with a null callback, so the refresh reports nothing back.
        store.queryMessagesBy(dialogId, topicParent, null);
    }

    public void findOrCreateConversation(MessageTarget target, boolean topicParent, BiCallback<Conversation, Integer> callback) {
        // topicParent is not passed on. The store is always asked with create set to true, and
        // queryConversationByTarget does the same.
        store.filterConversations(target, true, callback);
    }

    public void queryConversationByTarget(MessageTarget target, boolean topicParent, BiCallback<Conversation, Integer> callback) {
        store.filterConversations(target, true, callback);
    }

    /** Opens (and makes on the server if needed) the chat of a dialog id. */
    public void createConversation(String dialogId, boolean topicParent, BiCallback<Boolean, Integer> callback) {
        // The store's ok flag is ignored: a non-null conversation maps to (true, 0) and a null one
        // to (false, -1).
        store.loadMessagesAsync(dialogId, topicParent, (ok, conversation) -> CallbackUtils.callBi(callback, conversation != null, conversation != null ? 0 : -1));
    }

    public void getSelfConversation(long selfId, boolean group, Callback2<Conversation> callback) {
        // selfId is looked up like any other target id.
        store.loadConversationById(selfId, group, callback);
    }

    // ---- actions ----

    public void setPinnedState(String dialogId, boolean pinned, Callback2<Boolean> callback) {
        // The callback gets true right after store.setPinned returns; no result from the store is
        // checked.
        store.setPinned(dialogId, pinned);
        CallbackUtils.call(callback, true);
    }

    public void setPinned(String dialogId, boolean pinned, Callback2<Boolean> callback) {
        // Another name for setPinnedState.
        setPinnedState(dialogId, pinned, callback);
    }

    public void clearConversationUnread(Conversation conversation, VoidCallback callback) {
        // The store takes a list of ids, and here it holds only this normalized dialog id, so
        // conversation must not be null.
        List<String> ids = new ArrayList<>();
        ids.add(conversation.getNormalizedDialogId());
        store.markReadList(ids, callback);
    }

    public void setMuteState(Conversation conversation, boolean mute, long duration, VoidCallback callback) {
        // A timed mute goes through the store's syncConversation, the same call the interface
        // method makes.
        store.syncConversation(conversation, mute, duration, callback);
    }

    public void setMuted(String dialogId, boolean mute, Callback2<Boolean> callback) {
        // Mutes or unmutes with Long.MAX_VALUE as the time, and reports true once the store runs
        // its completion.
        store.setMuted(dialogId, mute, Long.MAX_VALUE, () -> CallbackUtils.call(callback, true));
    }

    /** Self-destruct time of new messages, in seconds. */
    public void setAutoDeleteTime(String dialogId, boolean topicParent, int seconds, Callback2<Boolean> callback) {
        // The seconds go in as the third argument of queryPagedMessages, and callback gets the
        // store's result.
        store.queryPagedMessages(dialogId, topicParent, seconds, callback);
    }

    /** Chats of people who are no contacts go to the archive when they arrive. */
    public void setArchiveAll(boolean enabled, VoidCallback callback) {
        // Stored per account in the recentcontact preferences under a key from
        // UserSpManager.userKey. apply writes to disk in the background, and callback runs at once
        // without waiting for that write.
        com.zenlenix.BaseApplication.getInstance().getSharedPreferences("recentcontact", android.content.Context.MODE_PRIVATE).edit()
                .putBoolean(com.im.user.uinfo.UserSpManager.userKey(userId, "archive_all"), enabled).apply();
        CallbackUtils.callVoid(callback);
    }

    public boolean isArchiveAllEnabled() {
        // Reads the same key; an account that never set it gets false.
        return com.zenlenix.BaseApplication.getInstance().getSharedPreferences("recentcontact", android.content.Context.MODE_PRIVATE)
                .getBoolean(com.im.user.uinfo.UserSpManager.userKey(userId, "archive_all"), false);
    }

    /**
     * Message length and lifetime limit of a chat. Result pairs are (true, 0) on success,
     * (false, statusCode) on a server error and (false, 1) on an exception.
     */
    public void updateChatLimit(String dialogId, int length, int days, BiCallback<Boolean, Integer> callback) {
        // Read on the calling thread before the request starts, and passed to every postBi call
        // below.
        final boolean onMainThread = com.zenlenix.utils.ApplicationUtil.isMainThread();
        com.im.chat.recent.net.DialogRequests.updateMessageLimit(userId, dialogId, length, days,
                new com.im.common.network.tcp.ProtoTcpReqObserver2() {
                    @Override
                    public void onSuccess(Object t) {
                        CallbackUtils.postBi(onMainThread, callback, true, 0);
                    }

                    @Override
                    public void onError(int statusCode, com.im.common.pbManageCenter.Packet packet) {
                        CallbackUtils.postBi(onMainThread, callback, false, statusCode);
                    }

                    @Override
                    public void onException(Throwable t, boolean isConnectError) {
                        // Every exception, whether a connect error or not, reports status 1.
                        CallbackUtils.postBi(onMainThread, callback, false, 1);
                    }
                });
    }

    /** The chat window of dialogId stopped, so it is no longer this account's current dialog. */
    public void onConversationStop(String dialogId) {
        // TextUtils.equals treats two nulls as equal. The id is cleared only while it still names
        // this dialog, so stopping an older window leaves a newer current dialog in place.
        if (android.text.TextUtils.equals(store.getCurrentDialogId(), dialogId)) {
            store.setCurrentDialogId(null);
        }
    }

    /** Frequent contacts shown by search, as dialog ids; null or empty clears the list. */
    public void updateFrequentContacts(java.util.List<String> dialogIds) {
        android.content.SharedPreferences.Editor editor = com.zenlenix.BaseApplication.getInstance()
                .getSharedPreferences("recentcontact", android.content.Context.MODE_PRIVATE).edit();
        String key = com.im.user.uinfo.UserSpManager.userKey(userId, "frequent_contacts");
        // Ids are joined with commas; for example, the list [a, b] is stored as a,b.
        if (dialogIds == null || dialogIds.isEmpty()) {
            editor.remove(key);
        } else {
            editor.putString(key, android.text.TextUtils.join(",", dialogIds));
        }
        editor.apply();
    }

    /** Clears the "most contacted" (frequent contacts) list shown by search, then runs callback. */
    public void clearMostContacts(VoidCallback callback) {
        // Passing null removes the stored key instead of writing an empty string.
        updateFrequentContacts(null);
        CallbackUtils.callVoid(callback);
    }

    /**
     * Whether the chat's input shows a bot menu: true when the single chat's contact, or a bot
     * member of the group, has commands.
     */
    public void queryBotMenu(Conversation conversation, Callback2<Boolean> callback) {
        boolean hasMenu = false;
        if (conversation != null && conversation.isGroup()) {
            // For a group, the first bot member with at least one command ends the loop with true.
            for (com.im.chat.group.model.IMTeamMember member : com.im.chat.group.util.GroupMemberUtils.getBotMembers(userId, (int) conversation.getTargetId())) {
                if (member.getBotCommands() != null && member.getBotCommands().getCommandsCount() > 0) {
                    hasMenu = true;
                    break;
                }
            }
        } else if (conversation != null) {
            // For a single chat, the contact is found by target id; no contact, no command list or
            // zero commands all give false.
            com.im.contact.model.ContactBean bean = com.im.contact.ContactManager.getInstance(userId).getContactByUserId(conversation.getTargetId());
            hasMenu = bean != null && bean.getBotCommands() != null && bean.getBotCommands().getCommandsCount() > 0;
        }
        // A null conversation leaves hasMenu false, and the answer is sent from within this
        // method.
        CallbackUtils.call(callback, hasMenu);
    }
}
