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
 * Routes each conversation call to one of two per-user services. Dialog ids accepted by
 * RecentConversationKt.isQuickReplyId go to quickReplyEngine, and all others go to store. Calls
 * without a dialog id to route on always go to store alone: listings, sync and load state, lookups
 * by numeric id, and listeners.
 */
public class ConversationRouter implements ConversationManager3 {
    private final long userId;
    ConversationManager2 store;
    ConversationManagerImpl quickReplyEngine;
    /**
     * Both services are built here for the same user id, so neither delegate is ever null.
     */
    ConversationRouter(long userId) {
        this.userId = userId;
        store = new ConversationManager2(userId);
        quickReplyEngine = new ConversationManagerImpl(userId);
    }

    /**
     * Returns the store of the router that ConversationHelper hands out for this user id.
     */
    public static ConversationManager2 getConversationStore(long userId) {
        return getInstance(userId).store;
    }

    /**
     * Returns the quick-reply service of that same per-user router.
     */
    public static ConversationManagerImpl getQuickReplyEngine(long userId) {
        return getInstance(userId).quickReplyEngine;
    }

    /**
     * The router lookup is left to ConversationHelper; the constructor here is not public.
     */
    public static ConversationRouter getInstance(long userId) {
        return ConversationHelper.getConversationManager(userId);
    }

    /**
     * Routes on the conversation's normalized dialog id. A null conversation gets a new fallback
     * object on every call, and that object never reaches store or quickReplyEngine.
     */
    private ConversationManager3 selectService(Conversation conversation) {
        if (conversation == null) {
            // Without a conversation every call falls back to the interface's default behaviour
            return new ConversationManager3() {
                @Override
                public void updateLastReadTime(Conversation conversation, long l) {
                    RecentStubs.onConversationTimeChanged(this, conversation, l);
                }

                @Override
                public void saveMessageRecord(String s, String s1, long l, long l1, String s2) {
                    RecentStubs.logTopicChange(this, s, s1, l, l1, s2);
                }

                @Override
                public boolean hasUnreadOfType(String s, int i) {
                    return RecentStubs.isTopicMuted(this, s, i);
                }

                @Override
                public boolean isLoaded() {
                    return RecentStubs.isSyncing(this);
                }

                @Override
                public void queryConversationList(String s, boolean b, Marker2 marker2) {
                    RecentStubs.onPinnedChanged(this, s, b, marker2);
                }

                @Override
                public void insertMessages(String s, boolean b, DefaultImplMessage defaultImplMessage, List<DefaultImplMessage> list) {
                    RecentStubs.sendMessageToList(this, s, b, defaultImplMessage, list);
                }

                @Override
                public void insertMessage(String s, boolean b, DefaultImplMessage defaultImplMessage) {
                    RecentStubs.logMessage(this, s, b, defaultImplMessage);
                }

                @Override
                public void clearAll() {
                    RecentStubs.clearAll(this);
                }

                @Override
                public void setSyncEnabled(boolean b) {
                    RecentStubs.logFlag(this, b);
                }

                @Override
                public Conversation findConversation(String s, boolean b) {
                    return RecentStubs.getConversation(this, s, b);
                }

                @Override
                public void fetchMessagesAsync(String s, List<DefaultImplMessage> list, VoidCallback voidCallback) {
                    RecentStubs.deleteMessagesAsync(this, s, list, voidCallback);
                }

                @Override
                public boolean existsConversation(String s, boolean b) {
                    return RecentStubs.containsDialog(this, s, b);
                }

                @Override
                public void queryUnreadCount(String s, boolean b, Marker2 marker2) {
                    RecentStubs.onMuteChanged(this, s, b, marker2);
                }

                @Override
                public void queryConversationByType(String s, int i, Callback2<Boolean> callback2) {
                    RecentStubs.loadPageAsync(this, s, i, callback2);
                }

                @Override
                public List<Conversation> getAllConversations() {
                    return RecentStubs.getAllDialogs(this);
                }

                @Override
                public void syncConversation(Conversation conversation, boolean b, long l, VoidCallback voidCallback) {
                    RecentStubs.deleteMessagesWithTime(this, conversation, b, l, voidCallback);
                }

                @Override
                public void deleteConversation(Conversation conversation, Callback2<Boolean> callback2) {
                    RecentStubs.markConversationRead(this, conversation, callback2);
                }

                // The fallback has no fields of its own, so reset has nothing to clear.
                @Override
                public void reset() {}

                @Override
                public void saveRange(String s, String s1, long l, long l1) {
                    RecentStubs.onRangeChanged(this, s, s1, l, l1);
                }

                @Override
                public void insertMessageWithRange(String s, boolean b, DefaultImplMessage defaultImplMessage, long l, long l1) {
                    RecentStubs.logMessageRange(this, s, b, defaultImplMessage, l, l1);
                }

                @Override
                public void renameConversation(String s, String s1) {
                    RecentStubs.onNameChanged(this, s, s1);
                }

                @Override
                public long getLastMessageTime(String s) {
                    return RecentStubs.fetchCountByDialog(this, s);
                }

                @Override
                public void checkBlocked(String s, boolean b, Callback2<Boolean> callback2) {
                    RecentStubs.setDraftAsync(this, s, b, callback2);
                }

                @Override
                public List<Long> getUnreadIds(boolean b) {
                    return RecentStubs.listCached(this, b);
                }

                @Override
                public void setDraft(String s, long l) {
                    RecentStubs.onTimestampSet(this, s, l);
                }

                @Override
                public void notifyChanged(Conversation conversation, VoidCallback voidCallback) {
                    RecentStubs.refreshConversationAsync(this, conversation, voidCallback);
                }

                @Override
                public void queryPage(String s, int i, int i1, BiCallback<Boolean, Integer> biCallback) {
                    RecentStubs.loadWindowAsync(this, s, i, i1, biCallback);
                }

                @Override
                public void saveRangeWithFlag(String s, String s1, long l, long l1, boolean b) {
                    RecentStubs.onRangeFlagChanged(this, s, s1, l, l1, b);
                }

                @Override
                public void setStatus(String s, int i) {
                    RecentStubs.onCountChanged(this, s, i);
                }

                @Override
                public void queryMessagesBy(String s, boolean b, BiCallback<Boolean, Conversation> biCallback) {
                    RecentStubs.loadConfigAsync(this, s, b, biCallback);
                }

                @Override
                public Conversation getConversation(String s, boolean b) {
                    return RecentStubs.getConversation(this, s, b);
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
                public void queryPagedMessages(String s, boolean b, int i, Callback2<Boolean> callback2) {
                    RecentStubs.loadCountAsync(this, s, b, i, callback2);
                }

                @Override
                public Conversation findConversationById(long l, boolean b) {
                    return RecentStubs.getByIdLong(this, l, b);
                }

                @Override
                public void updateConversation(Conversation conversation, boolean b, long l) {
                    RecentStubs.onSyncTimeChanged(this, conversation, b, l);
                }

                @Override
                public boolean matchesKeyword(Conversation conversation, String s) {
                    return RecentStubs.checkConversation(this, conversation, s);
                }

                @Override
                public boolean hasMore() {
                    return RecentStubs.hasPendingChanges(this);
                }

                @Override
                public void removeConversation(String s) {
                    RecentStubs.logDialog(this, s);
                }

                @Override
                public ArrayList<Conversation> getTopConversations(boolean includeAll) {
                    return RecentStubs.listPending(this, includeAll);
                }

                // The fallback is bound to no user and reports -1.
                @Override
                public long getUserId() {
                    return -1;
                }

                @Override
                public void loadConversationById(long l, boolean b, Callback2<Conversation> callback2) {
                    RecentStubs.loadByIdAsync(this, l, b, callback2);
                }

                @Override
                public void markReadUpTo(String s, long l, long l1) {
                    RecentStubs.logRange(this, s, l, l1);
                }

                @Override
                public void clearMessages(String s) {
                    RecentStubs.clearMessages(this, s);
                }

                @Override
                public void muteConversation(String s) {
                    RecentStubs.logDialogId(this, s);
                }

                @Override
                public void deleteMessagesInRange(String s, long l, long l1) {
                    RecentStubs.logRangeAt(this, s, l, l1);
                }

                @Override
                public boolean isTop(Conversation conversation) {
                    return RecentStubs.isConversationPinned(this, conversation);
                }

                @Override
                public void loadDraft(String s, Callback2<Boolean> callback2) {
                    RecentStubs.requestDialogAsync(this, s, callback2);
                }

                @Override
                public void deleteByTypes(String s, List<Integer> list, Callback2<Boolean> callback2) {
                    RecentStubs.updateListAsync(this, s, list, callback2);
                }

                @Override
                public HashMap<Long, Conversation> getConversationMap() {
                    return RecentStubs.getDialogMap(this);
                }

                @Override
                public void queryByName(String s, String s1, Marker2 marker2) {
                    RecentStubs.searchByName(this, s, s1, marker2);
                }

                @Override
                public String getDraft(String s) {
                    return RecentStubs.getDialogTitle(this, s);
                }

                @Override
                public void setUnreadCount(Conversation conversation, int i) {
                    RecentStubs.setUnreadCount(this, conversation, i);
                }

                @Override
                public void sendMessages(String s, boolean b, DefaultImplMessage defaultImplMessage, List<DefaultImplMessage> list, BiCallback<Long, Long> biCallback) {
                    RecentStubs.sendMessageWithCallback(this, s, b, defaultImplMessage, list, biCallback);
                }

                @Override
                public void queryByKeyword(String s, String s1, Marker2 marker2) {
                    RecentStubs.onMessageDelivered(this, s, s1, marker2);
                }

                @Override
                public void filterConversations(MessageTarget messageTarget, boolean b, BiCallback<Conversation, Integer> biCallback) {
                    RecentStubs.syncMessagesWithCallback(this, messageTarget, b, biCallback);
                }

                @Override
                public void loadMessagesAsync(String s, boolean boolFlag, BiCallback<Boolean, Conversation> callback2) {
                    RecentStubs.loadDialogAsync(this, s, boolFlag, callback2);
                }

                @Override
                public void setPinned(String s, boolean b) {
                    RecentStubs.setPinned(this, s, b);
                }

                @Override
                public boolean isSyncing() {
                    return RecentStubs.canLoadMore(this);
                }

                @Override
                public void setLastTime(String s, long l) {
                    RecentStubs.onPositionChanged(this, s, l);
                }

                @Override
                public List<Integer> getMessageIds(String s, boolean b) {
                    return RecentStubs.listDialogs(this, s, b);
                }

                @Override
                public String getDisplayName(Conversation conversation, boolean b) {
                    return RecentStubs.getConversationKey(this, conversation, b);
                }

                @Override
                public Conversation findByIdOrNull(long l, boolean b) {
                    return RecentStubs.findByIdLong(this, l, b);
                }

                @Override
                public void loadSummary(String s, boolean b, Callback2<Conversation> callback2) {
                    RecentStubs.loadConversationAsync(this, s, b, callback2);
                }

                @Override
                public void addMessage(DefaultImplMessage defaultImplMessage) {
                    RecentStubs.onMessageReceived(this, defaultImplMessage);
                }

                @Override
                public void addListener(VoidCallback voidCallback) {
                    RecentStubs.loadAllAsync(this, voidCallback);
                }

                // Uses the same RecentStubs call that the router's own removeCache makes.
                @Override
                public void removeCache(String s) {
                    RecentStubs.onDialogRemoved(this, s);
                }

                @Override
                public <I> void forEachItem(String s, boolean b, ContextCallback<I, Boolean> contextCallback) {
                    RecentStubs.onTopicLoaded(this, s, b, contextCallback);
                }

                @Override
                public void removeByTypes(String s, List<Integer> list) {
                    RecentStubs.onListChanged(this, s, list);
                }
            };
        }
        // Same predicate as selectServiceForDialog, applied to the normalized id.
        return RecentConversationKt.isQuickReplyId(conversation.getNormalizedDialogId()) ? quickReplyEngine : store;
    }

    /**
     * Every String-keyed method below picks its service here, by the dialog id it is given.
     */
    private ConversationManager3 selectServiceForDialog(String dialogId) {
        return RecentConversationKt.isQuickReplyId(dialogId) ? quickReplyEngine : store;
    }

    @Override
    public void updateLastReadTime(Conversation conversation, long l) {
        selectService(conversation).updateLastReadTime(conversation, l);
    }

    @Override
    public void saveMessageRecord(String s, String s1, long l, long l1, String s2) {
        selectServiceForDialog(s).saveMessageRecord(s,s1,l,l1,s2);
    }

    @Override
    public boolean hasUnreadOfType(String s, int i) {
        return selectServiceForDialog(s).hasUnreadOfType(s,i);
    }

    /**
     * The load state comes from store only; quickReplyEngine is not asked.
     */
    @Override
    public boolean isLoaded() {
        return store.isLoaded();
    }

    @Override
    public void queryConversationList(String s, boolean b, Marker2 marker2) {
        selectServiceForDialog(s).queryConversationList(s, b, marker2);
    }

    /**
     * Handed to RecentStubs with this router as the target, rather than to a chosen service
     * directly.
     */
    @Override
    public void insertMessages(String s, boolean b, DefaultImplMessage defaultImplMessage, List<DefaultImplMessage> list) {
        RecentStubs.sendMessageToList(this,s, b, defaultImplMessage, list);
    }

    /**
     * Forwarded as insertMessageWithRange with both bounds 0, so the chosen service sees a single
     * insert path.
     */
    @Override
    public void insertMessage(String s, boolean b, DefaultImplMessage defaultImplMessage) {
        selectServiceForDialog(s).insertMessageWithRange(s, b, defaultImplMessage, 0, 0);
    }

    @Override
    public void clearAll() {
        store.clearAll();
    }

    @Override
    public void setSyncEnabled(boolean b) {
        store.setSyncEnabled(b);
    }

    @Override
    public Conversation findConversation(String s, boolean b) {
        return selectServiceForDialog(s).findConversation(s, b);
    }

    @Override
    public void fetchMessagesAsync(String s, List<DefaultImplMessage> list, VoidCallback voidCallback) {
        selectServiceForDialog(s).fetchMessagesAsync(s, list, voidCallback);
    }

    @Override
    public boolean existsConversation(String s, boolean b) {
        return selectServiceForDialog(s).existsConversation(s,b);
    }

    @Override
    public void queryUnreadCount(String s, boolean b, Marker2 marker2) {
        selectServiceForDialog(s).queryUnreadCount(s,b,marker2);
    }

    @Override
    public void queryConversationByType(String s, int i, Callback2<Boolean> callback2) {
        selectServiceForDialog(s).queryConversationByType(s,i,callback2);
    }

    /**
     * Only the store's conversations are returned.
     */
    @Override
    public List<Conversation> getAllConversations() {
        return store.getAllConversations();
    }

    /**
     * Always goes to store, even when the dialog id is a quick-reply id.
     */
    @Override
    public void syncConversation(Conversation conversation, boolean b, long l, VoidCallback voidCallback) {
        store.syncConversation(conversation,b,l,voidCallback);
    }

    @Override
    public void deleteConversation(Conversation conversation, Callback2<Boolean> callback2) {
        selectService(conversation).deleteConversation(conversation,callback2);
    }

    /**
     * Both services are reset, store first.
     */
    @Override
    public void reset() {
        store.reset();
        quickReplyEngine.reset();
    }

    @Override
    public void saveRange(String s, String s1, long l, long l1) {
        selectServiceForDialog(s).saveRange(s, s1, l, l1);
    }

    @Override
    public void insertMessageWithRange(String s, boolean b, DefaultImplMessage defaultImplMessage, long l, long l1) {
        selectServiceForDialog(s).insertMessageWithRange(s, b, defaultImplMessage, l, l1);
    }

    @Override
    public void renameConversation(String s, String s1) {
        selectServiceForDialog(s).renameConversation(s,s1);
    }

    /**
     * Read from store only, whatever the dialog id.
     */
    @Override
    public long getLastMessageTime(String s) {
        return store.getLastMessageTime(s);
    }

    @Override
    public void checkBlocked(String s, boolean b, Callback2<Boolean> callback2) {
        selectServiceForDialog(s).checkBlocked(s,b, callback2);
    }

    @Override
    public List<Long> getUnreadIds(boolean b) {
        return store.getUnreadIds(b);
    }

    @Override
    public void setDraft(String s, long l) {
        selectServiceForDialog(s).setDraft(s,l);
    }

    @Override
    public void notifyChanged(Conversation conversation, VoidCallback voidCallback) {
        store.notifyChanged(conversation, voidCallback);
    }

    @Override
    public void queryPage(String s, int i, int i1, BiCallback<Boolean, Integer> biCallback) {
        selectServiceForDialog(s).queryPage(s,i, i1,biCallback);
    }

    @Override
    public void saveRangeWithFlag(String s, String s1, long l, long l1, boolean b) {
        selectServiceForDialog(s).saveRangeWithFlag(s, s1, l, l1, b);
    }

    @Override
    public void setStatus(String s, int i) {
        selectServiceForDialog(s).setStatus(s,i);
    }

    @Override
    public void queryMessagesBy(String s, boolean b, BiCallback<Boolean, Conversation> biCallback) {
        selectServiceForDialog(s).queryMessagesBy(s,b,biCallback);
    }

    @Override
    public Conversation getConversation(String s, boolean b) {
        return selectServiceForDialog(s).getConversation(s, b);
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
    public void queryPagedMessages(String s, boolean b, int i, Callback2<Boolean> callback2) {
        selectServiceForDialog(s).queryPagedMessages(s, b, i, callback2);
    }

    @Override
    public Conversation findConversationById(long l, boolean b) {
        return store.findConversationById(l, b);
    }

    @Override
    public void updateConversation(Conversation conversation, boolean b, long l) {
        selectService(conversation).updateConversation(conversation, b,l);
    }

    @Override
    public boolean matchesKeyword(Conversation conversation, String s) {
        return selectService(conversation).matchesKeyword(conversation, s);
    }

    @Override
    public boolean hasMore() {
        return store.hasMore();
    }

    @Override
    public void removeConversation(String s) {
        selectServiceForDialog(s).removeConversation(s);
    }

    @Override
    public final ArrayList<Conversation> getTopConversations(boolean includeAll) {
        return store.getTopConversations(includeAll);
    }

    @Override
    public long getUserId() {
        return userId;
    }

    @Override
    public void loadConversationById(long l, boolean b, Callback2<Conversation> callback2) {
        store.loadConversationById(l, b,callback2);
    }

    @Override
    public void markReadUpTo(String s, long l, long l1) {
        selectServiceForDialog(s).markReadUpTo(s, l, l1);
    }

    @Override
    public void clearMessages(String s) {
        selectServiceForDialog(s).clearMessages(s);
    }

    @Override
    public void muteConversation(String s) {
        selectServiceForDialog(s).muteConversation(s);
    }

    @Override
    public void deleteMessagesInRange(String s, long l, long l1) {
        selectServiceForDialog(s).deleteMessagesInRange(s, l, l1);
    }

    /**
     * The conversation must not be null here: its dialog id is read before routing, unlike the
     * methods that go through selectService.
     */
    @Override
    public boolean isTop(Conversation conversation) {
        return selectServiceForDialog(conversation.getNormalizedDialogId()).isTop(conversation);
    }

    @Override
    public void loadDraft(String s, Callback2<Boolean> callback2) {
        selectServiceForDialog(s).loadDraft(s,callback2);
    }

    @Override
    public void deleteByTypes(String s, List<Integer> list, Callback2<Boolean> callback2) {
        selectServiceForDialog(s).deleteByTypes(s,list,callback2);
    }

    @Override
    public HashMap<Long, Conversation> getConversationMap() {
        return store.getConversationMap();
    }

    /**
     * Routed on the second argument, not the first.
     */
    @Override
    public void queryByName(String s, String s1, Marker2 marker2) {
        selectServiceForDialog(s1).queryByName(s, s1, marker2);
    }

    @Override
    public String getDraft(String s) {
        return selectServiceForDialog(s).getDraft(s);
    }

    @Override
    public void setUnreadCount(Conversation conversation, int i) {
        selectService(conversation).setUnreadCount(conversation, i);
    }

    @Override
    public void sendMessages(String s, boolean b, DefaultImplMessage defaultImplMessage, List<DefaultImplMessage> list, BiCallback<Long, Long> biCallback) {
        selectServiceForDialog(s).sendMessages(s,b,defaultImplMessage,list,biCallback);
    }

    /**
     * As with queryByName, the second argument picks the service.
     */
    @Override
    public void queryByKeyword(String s, String s1, Marker2 marker2) {
        selectServiceForDialog(s1).queryByKeyword(s, s1, marker2);
    }

    @Override
    public void filterConversations(MessageTarget messageTarget, boolean b, BiCallback<Conversation, Integer> biCallback) {
        store.filterConversations(messageTarget,b,biCallback);
    }

    @Override
    public void loadMessagesAsync(String s, boolean boolFlag, BiCallback<Boolean, Conversation> callback2){
        store.loadMessagesAsync(s,boolFlag,callback2);
    }

    @Override
    public void setPinned(String s, boolean b) {
        selectServiceForDialog(s).setPinned(s,b);
    }

    @Override
    public boolean isSyncing() {
        return store.isSyncing();
    }

    @Override
    public void setLastTime(String s, long l) {
        selectServiceForDialog(s).setLastTime(s,l);
    }

    @Override
    public List<Integer> getMessageIds(String s, boolean b) {
        return selectServiceForDialog(s).getMessageIds(s,b);
    }

    @Override
    public String getDisplayName(Conversation conversation, boolean b) {
        return selectService(conversation).getDisplayName(conversation, b);
    }

    @Override
    public Conversation findByIdOrNull(long l, boolean b) {
        return store.findByIdOrNull(l, b);
    }

    @Override
    public void loadSummary(String s, boolean b, Callback2<Conversation> callback2) {
        selectServiceForDialog(s).loadSummary(s, b, callback2);
    }

    /**
     * Null messages and messages whose origin sub id is 0 are dropped without reaching either
     * service. All other messages route on their own dialog id.
     */
    @Override
    public void addMessage(DefaultImplMessage defaultImplMessage) {
        if (defaultImplMessage != null && defaultImplMessage.getOriginSubId() != 0) {
            selectServiceForDialog(defaultImplMessage.getDialogId()).addMessage(defaultImplMessage);
        }
    }

    @Override
    public void addListener(VoidCallback voidCallback) {
        store.addListener(voidCallback);
    }

    /**
     * Not sent to either service; RecentStubs handles the removal with this router as the target.
     */
    @Override
    public void removeCache(String s) {
        RecentStubs.onDialogRemoved(this, s);
    }

    public boolean isLoaded2() {
        return this.store.hasMore();
    }

    @Override
    public <I> void forEachItem(String s, boolean b, ContextCallback<I, Boolean> contextCallback) {
        selectServiceForDialog(s).forEachItem(s,b,contextCallback);
    }

    @Override
    public void removeByTypes(String s, List<Integer> list) {
        selectServiceForDialog(s).removeByTypes(s,list);
    }

    /**
     * Only store loads its local data here. Returns this so the call can be chained after the
     * lookup.
     */
    protected ConversationRouter initStore(){
        store.loadLocalIfNeeded();
        return this;
    }

    /**
     * Goes straight to store through its findConversationOrTopic lookup and bypasses quick-reply
     * routing.
     */
    public Conversation queryConversation(String s, boolean boolFlag) {
        return store.findConversationOrTopic(s,boolFlag);
    }
    // ---- the account's router in use, and its end ----

    private volatile boolean released;

    /** A released router is replaced by a new one on the next lookup. */
    public boolean isStale() {
        return released;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
        store.release();
    }

    public static ConversationManager2 getDefault(long userId) {
        return getConversationStore(userId);
    }

    public static ConversationManager2 getLoader(long userId) {
        return getConversationStore(userId);
    }

    public static ConversationRouter getConversationRouter(long userId) {
        return getInstance(userId);
    }

    // ---- listeners of one dialog (each kept by the observables of its type) ----

    public void addListener(String dialogId, boolean topicParent, Marker2 listener) {
        store.getObserverManager().addObserver(dialogId, topicParent, listener);
    }

    public void removeListener(String dialogId, boolean topicParent, Marker2 listener) {
        store.getObserverManager().removeObserver(dialogId, topicParent, listener);
    }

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
        store.getObserverManager().addFolderObserver(folderKey, dialogId, listener);
    }

    public void unregisterFolderListener(String folderKey, String dialogId, Marker2 listener) {
        store.getObserverManager().removeFolderObserver(folderKey, dialogId, listener);
    }

    public void addTypeListener(String folderKey, String dialogId, Marker2 listener) {
        registerFolderListener(folderKey, dialogId, listener);
    }

    public void removeTypeListener(String folderKey, String dialogId, Marker2 listener) {
        unregisterFolderListener(folderKey, dialogId, listener);
    }

    // ---- the last message of a chat ----

    public void updateLastMsg(String dialogId, boolean isNew, DefaultImplMessage message, List<DefaultImplMessage> messages, BiCallback<Long, Long> callback) {
        selectServiceForDialog(dialogId).sendMessages(dialogId, isNew, message, messages, callback);
    }

    public void updateConversation(String dialogId, boolean isNew, DefaultImplMessage message, List<DefaultImplMessage> messages, BiCallback<Long, Long> callback) {
        updateLastMsg(dialogId, isNew, message, messages, callback);
    }

    public void showLastMsg(String dialogId, boolean isNew, DefaultImplMessage message) {
        selectServiceForDialog(dialogId).insertMessage(dialogId, isNew, message);
    }

    public void notifyChanged(String dialogId, boolean isNew, DefaultImplMessage message) {
        showLastMsg(dialogId, isNew, message);
    }

    public void updateLastMsgWithIds(String dialogId, boolean isNew, DefaultImplMessage message, long msgId, long subId) {
        selectServiceForDialog(dialogId).insertMessageWithRange(dialogId, isNew, message, msgId, subId);
    }

    /** A message whose send did not finish before the app stopped. */
    public void markSendingFailed(String dialogId, String messageId, long createTime, long sendTime, String content) {
        Conversation c = getConversation(dialogId, true);
        if (c == null) {
            return;
        }
        List<Conversation.SendFailMessage> list = c.getSendFailList() == null ? new ArrayList<>() : new ArrayList<>(c.getSendFailList());
        // messageId is the uuid userId_deviceId_msgId_subId (MsgManager.assignUuid): the message is its msgId and subId.
        long msgId;
        long subId;
        try {
            String[] parts = messageId.split("_");
            msgId = Long.parseLong(parts[2]);
            subId = Long.parseLong(parts[3]);
        } catch (RuntimeException e) {
            msgId = 0;
            subId = 0;
        }
        list.add(new Conversation.SendFailMessage(msgId, subId));
        c.setSendFailList(list);
        store.updateConversation(c);
    }

    public void refreshConversations() {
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
        try {
            clearAtMessage(dialogId, Long.parseLong(msgId));
        } catch (NumberFormatException ignored) {
        }
    }

    /** Own messages whose reactions were seen. */
    public void clearUnreadReactions(String dialogId, List<Integer> msgIds) {
        Conversation c = getConversation(dialogId, true);
        if (c != null && c.getUnreadReactionIds() != null && c.getUnreadReactionIds().removeAll(msgIds)) {
            store.updateConversation(c);
            store.getObserverManager().dispatchChange(dialogId, true, com.im.chat.recent.observer.ChangeType.REACTED);
            // a reaction notice whose message has no unread reactions left goes
            com.im.common.notice.NoticeManager3.getInstance(userId).removeNoticesFor(dialogId);
        }
    }

    public void clearAllUnreadReactions(String dialogId) {
        Conversation c = getConversation(dialogId, true);
        if (c != null && c.getUnreadReactionIds() != null) {
            clearUnreadReactions(dialogId, new ArrayList<>(c.getUnreadReactionIds()));
        }
    }

    // ---- finding or making a chat ----

    public Conversation getConversationById(long targetId, boolean group) {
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

    public ArrayList<Conversation> getConversations() {
        return store.getConversationList();
    }

    public boolean isPinned(Conversation conversation) {
        return conversation != null && store.getPinManager().isPinned(conversation.getNormalizedDialogId());
    }

    public void loadConversation(long targetId, boolean group, Callback2<Conversation> callback) {
        store.loadConversationById(targetId, group, callback);
    }

    public void loadConversation(String dialogId, boolean topicParent, Callback2<Conversation> callback) {
        store.loadSummary(dialogId, topicParent, callback);
    }

    public void queryConversationWithCallback(String dialogId, boolean topicParent, Callback2<Conversation> callback) {
        store.loadSummary(dialogId, topicParent, callback);
    }

    public void ensureDialog(String dialogId, boolean topicParent) {
        store.loadSummary(dialogId, topicParent, null);
    }

    public void refreshConversation(String dialogId, boolean topicParent) {
        store.queryMessagesBy(dialogId, topicParent, null);
    }

    public void findOrCreateConversation(MessageTarget target, boolean topicParent, BiCallback<Conversation, Integer> callback) {
        store.filterConversations(target, true, callback);
    }

    public void queryConversationByTarget(MessageTarget target, boolean topicParent, BiCallback<Conversation, Integer> callback) {
        store.filterConversations(target, true, callback);
    }

    /** Opens (and makes on the server if needed) the chat of a dialog id. */
    public void createConversation(String dialogId, boolean topicParent, BiCallback<Boolean, Integer> callback) {
        store.loadMessagesAsync(dialogId, topicParent, (ok, conversation) -> CallbackUtils.callBi(callback, conversation != null, conversation != null ? 0 : -1));
    }

    public void getSelfConversation(long selfId, boolean group, Callback2<Conversation> callback) {
        store.loadConversationById(selfId, group, callback);
    }

    // ---- actions ----

    public void setPinnedState(String dialogId, boolean pinned, Callback2<Boolean> callback) {
        store.setPinned(dialogId, pinned);
        CallbackUtils.call(callback, true);
    }

    public void setPinned(String dialogId, boolean pinned, Callback2<Boolean> callback) {
        setPinnedState(dialogId, pinned, callback);
    }

    public void clearConversationUnread(Conversation conversation, VoidCallback callback) {
        List<String> ids = new ArrayList<>();
        ids.add(conversation.getNormalizedDialogId());
        store.markReadList(ids, callback);
    }

    public void setMuteState(Conversation conversation, boolean mute, long duration, VoidCallback callback) {
        store.syncConversation(conversation, mute, duration, callback);
    }

    public void setMuted(String dialogId, boolean mute, Callback2<Boolean> callback) {
        store.setMuted(dialogId, mute, Long.MAX_VALUE, () -> CallbackUtils.call(callback, true));
    }

    /** Self-destruct time of new messages, in seconds. */
    public void setAutoDeleteTime(String dialogId, boolean topicParent, int seconds, Callback2<Boolean> callback) {
        store.queryPagedMessages(dialogId, topicParent, seconds, callback);
    }

    /** Chats of people who are no contacts go to the archive when they arrive. */
    public void setArchiveAll(boolean enabled, VoidCallback callback) {
        com.zenlenix.BaseApplication.getInstance().getSharedPreferences("recentcontact", android.content.Context.MODE_PRIVATE).edit()
                .putBoolean(com.im.user.uinfo.UserSpManager.userKey(userId, "archive_all"), enabled).apply();
        CallbackUtils.callVoid(callback);
    }

    public boolean isArchiveAllEnabled() {
        return com.zenlenix.BaseApplication.getInstance().getSharedPreferences("recentcontact", android.content.Context.MODE_PRIVATE)
                .getBoolean(com.im.user.uinfo.UserSpManager.userKey(userId, "archive_all"), false);
    }

    /**
     * Message length and lifetime limit of a chat. Result pairs are (true, 0) on success,
     * (false, statusCode) on a server error and (false, 1) on an exception.
     */
    public void updateChatLimit(String dialogId, int length, int days, BiCallback<Boolean, Integer> callback) {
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
                        CallbackUtils.postBi(onMainThread, callback, false, 1);
                    }
                });
    }

    /** The chat window of dialogId stopped, so it is no longer this account's current dialog. */
    public void onConversationStop(String dialogId) {
        if (android.text.TextUtils.equals(store.getCurrentDialogId(), dialogId)) {
            store.setCurrentDialogId(null);
        }
    }

    /** Frequent contacts shown by search, as dialog ids; null or empty clears the list. */
    public void updateFrequentContacts(java.util.List<String> dialogIds) {
        android.content.SharedPreferences.Editor editor = com.zenlenix.BaseApplication.getInstance()
                .getSharedPreferences("recentcontact", android.content.Context.MODE_PRIVATE).edit();
        String key = com.im.user.uinfo.UserSpManager.userKey(userId, "frequent_contacts");
        if (dialogIds == null || dialogIds.isEmpty()) {
            editor.remove(key);
        } else {
            editor.putString(key, android.text.TextUtils.join(",", dialogIds));
        }
        editor.apply();
    }

    /** Clears the "most contacted" (frequent contacts) list shown by search, then runs callback. */
    public void clearMostContacts(VoidCallback callback) {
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
            for (com.im.chat.group.model.IMTeamMember member : com.im.chat.group.util.GroupMemberUtils.getBotMembers(userId, (int) conversation.getTargetId())) {
                if (member.getBotCommands() != null && member.getBotCommands().getCommandsCount() > 0) {
                    hasMenu = true;
                    break;
                }
            }
        } else if (conversation != null) {
            com.im.contact.model.ContactBean bean = com.im.contact.ContactManager.getInstance(userId).getContactByUserId(conversation.getTargetId());
            hasMenu = bean != null && bean.getBotCommands() != null && bean.getBotCommands().getCommandsCount() > 0;
        }
        CallbackUtils.call(callback, hasMenu);
    }
}
