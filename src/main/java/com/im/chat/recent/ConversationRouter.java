package com.im.chat.recent;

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
                    RecentStubs.updateLastReadTime(this, conversation, l);
                }

                @Override
                public void saveMessageRecord(String s, String s1, long l, long l1, String s2) {
                    RecentStubs.saveMessageRecord(this, s, s1, l, l1, s2);
                }

                @Override
                public boolean hasUnreadOfType(String s, int i) {
                    return RecentStubs.hasUnreadOfType(this, s, i);
                }

                @Override
                public boolean isLoaded() {
                    return RecentStubs.isLoaded(this);
                }

                @Override
                public void queryConversationList(String s, boolean b, Marker2 marker2) {
                    RecentStubs.queryConversationList(this, s, b, marker2);
                }

                @Override
                public void insertMessages(String s, boolean b, DefaultImplMessage defaultImplMessage, List<DefaultImplMessage> list) {
                    RecentStubs.sendMessageToList(this, s, b, defaultImplMessage, list);
                }

                @Override
                public void insertMessage(String s, boolean b, DefaultImplMessage defaultImplMessage) {
                    RecentStubs.insertMessage(this, s, b, defaultImplMessage);
                }

                @Override
                public void clearAll() {
                    RecentStubs.clearAll(this);
                }

                @Override
                public void setSyncEnabled(boolean b) {
                    RecentStubs.setSyncEnabled(this, b);
                }

                @Override
                public Conversation findConversation(String s, boolean b) {
                    return RecentStubs.findConversation(this, s, b);
                }

                @Override
                public void fetchMessagesAsync(String s, List<DefaultImplMessage> list, VoidCallback voidCallback) {
                    RecentStubs.fetchMessagesAsync(this, s, list, voidCallback);
                }

                @Override
                public boolean existsConversation(String s, boolean b) {
                    return RecentStubs.existsConversation(this, s, b);
                }

                @Override
                public void queryUnreadCount(String s, boolean b, Marker2 marker2) {
                    RecentStubs.queryUnreadCount(this, s, b, marker2);
                }

                @Override
                public void queryConversationByType(String s, int i, Callback2<Boolean> callback2) {
                    RecentStubs.queryConversationByType(this, s, i, callback2);
                }

                @Override
                public List<Conversation> getAllConversations() {
                    return RecentStubs.getAllConversations(this);
                }

                @Override
                public void syncConversation(Conversation conversation, boolean b, long l, VoidCallback voidCallback) {
                    RecentStubs.syncConversation(this, conversation, b, l, voidCallback);
                }

                @Override
                public void deleteConversation(Conversation conversation, Callback2<Boolean> callback2) {
                    RecentStubs.deleteConversation(this, conversation, callback2);
                }

                // The fallback has no fields of its own, so reset has nothing to clear.
                @Override
                public void reset() {}

                @Override
                public void saveRange(String s, String s1, long l, long l1) {
                    RecentStubs.saveRange(this, s, s1, l, l1);
                }

                @Override
                public void insertMessageWithRange(String s, boolean b, DefaultImplMessage defaultImplMessage, long l, long l1) {
                    RecentStubs.insertMessageWithRange(this, s, b, defaultImplMessage, l, l1);
                }

                @Override
                public void renameConversation(String s, String s1) {
                    RecentStubs.renameConversation(this, s, s1);
                }

                @Override
                public long getLastMessageTime(String s) {
                    return RecentStubs.getLastMessageTime(this, s);
                }

                @Override
                public void checkBlocked(String s, boolean b, Callback2<Boolean> callback2) {
                    RecentStubs.checkBlocked(this, s, b, callback2);
                }

                @Override
                public List<Long> getUnreadIds(boolean b) {
                    return RecentStubs.getUnreadIds(this, b);
                }

                @Override
                public void setDraft(String s, long l) {
                    RecentStubs.setDraft(this, s, l);
                }

                @Override
                public void notifyChanged(Conversation conversation, VoidCallback voidCallback) {
                    RecentStubs.notifyChanged(this, conversation, voidCallback);
                }

                @Override
                public void queryPage(String s, int i, int i1, BiCallback<Boolean, Integer> biCallback) {
                    RecentStubs.queryPage(this, s, i, i1, biCallback);
                }

                @Override
                public void saveRangeWithFlag(String s, String s1, long l, long l1, boolean b) {
                    RecentStubs.saveRangeWithFlag(this, s, s1, l, l1, b);
                }

                @Override
                public void setStatus(String s, int i) {
                    RecentStubs.setStatus(this, s, i);
                }

                @Override
                public void queryMessagesBy(String s, boolean b, BiCallback<Boolean, Conversation> biCallback) {
                    RecentStubs.queryMessagesBy(this, s, b, biCallback);
                }

                @Override
                public Conversation getConversation(String s, boolean b) {
                    return RecentStubs.getConversation(this, s, b);
                }

                @Override
                public ArrayList<Conversation> getConversationList() {
                    return RecentStubs.getConversationList(this);
                }

                @Override
                public void clearCache() {
                    RecentStubs.clearCache(this);
                }

                @Override
                public void queryPagedMessages(String s, boolean b, int i, Callback2<Boolean> callback2) {
                    RecentStubs.queryPagedMessages(this, s, b, i, callback2);
                }

                @Override
                public Conversation findConversationById(long l, boolean b) {
                    return RecentStubs.findConversationById(this, l, b);
                }

                @Override
                public void updateConversation(Conversation conversation, boolean b, long l) {
                    RecentStubs.updateConversation(this, conversation, b, l);
                }

                @Override
                public boolean matchesKeyword(Conversation conversation, String s) {
                    return RecentStubs.matchesKeyword(this, conversation, s);
                }

                @Override
                public boolean hasMore() {
                    return RecentStubs.hasMore(this);
                }

                @Override
                public void removeConversation(String s) {
                    RecentStubs.removeConversation(this, s);
                }

                @Override
                public ArrayList<Conversation> getTopConversations(boolean includeAll) {
                    return RecentStubs.getTopConversations(this, includeAll);
                }

                // The fallback is bound to no user and reports -1.
                @Override
                public long getUserId() {
                    return -1;
                }

                @Override
                public void loadConversationById(long l, boolean b, Callback2<Conversation> callback2) {
                    RecentStubs.loadConversationById(this, l, b, callback2);
                }

                @Override
                public void markReadUpTo(String s, long l, long l1) {
                    RecentStubs.markReadUpTo(this, s, l, l1);
                }

                @Override
                public void clearMessages(String s) {
                    RecentStubs.clearMessages(this, s);
                }

                @Override
                public void muteConversation(String s) {
                    RecentStubs.muteConversation(this, s);
                }

                @Override
                public void deleteMessagesInRange(String s, long l, long l1) {
                    RecentStubs.deleteMessagesInRange(this, s, l, l1);
                }

                @Override
                public boolean isTop(Conversation conversation) {
                    return RecentStubs.isTop(this, conversation);
                }

                @Override
                public void loadDraft(String s, Callback2<Boolean> callback2) {
                    RecentStubs.loadDraft(this, s, callback2);
                }

                @Override
                public void deleteByTypes(String s, List<Integer> list, Callback2<Boolean> callback2) {
                    RecentStubs.deleteByTypes(this, s, list, callback2);
                }

                @Override
                public HashMap<Long, Conversation> getConversationMap() {
                    return RecentStubs.getConversationMap(this);
                }

                @Override
                public void queryByName(String s, String s1, Marker2 marker2) {
                    RecentStubs.queryByName(this, s, s1, marker2);
                }

                @Override
                public String getDraft(String s) {
                    return RecentStubs.getDraft(this, s);
                }

                @Override
                public void setUnreadCount(Conversation conversation, int i) {
                    RecentStubs.setUnreadCount(this, conversation, i);
                }

                @Override
                public void sendMessages(String s, boolean b, DefaultImplMessage defaultImplMessage, List<DefaultImplMessage> list, BiCallback<Long, Long> biCallback) {
                    RecentStubs.sendMessages(this, s, b, defaultImplMessage, list, biCallback);
                }

                @Override
                public void queryByKeyword(String s, String s1, Marker2 marker2) {
                    RecentStubs.queryByKeyword(this, s, s1, marker2);
                }

                @Override
                public void filterConversations(MessageTarget messageTarget, boolean b, BiCallback<Conversation, Integer> biCallback) {
                    RecentStubs.filterConversations(this, messageTarget, b, biCallback);
                }

                @Override
                public void loadMessagesAsync(String s, boolean boolFlag, BiCallback<Boolean, Conversation> callback2) {
                    RecentStubs.loadMessagesAsync(this, s, boolFlag, callback2);
                }

                @Override
                public void setPinned(String s, boolean b) {
                    RecentStubs.setPinned(this, s, b);
                }

                @Override
                public boolean isSyncing() {
                    return RecentStubs.isSyncing(this);
                }

                @Override
                public void setLastTime(String s, long l) {
                    RecentStubs.setLastTime(this, s, l);
                }

                @Override
                public List<Integer> getMessageIds(String s, boolean b) {
                    return RecentStubs.getMessageIds(this, s, b);
                }

                @Override
                public String getDisplayName(Conversation conversation, boolean b) {
                    return RecentStubs.getDisplayName(this, conversation, b);
                }

                @Override
                public Conversation findByIdOrNull(long l, boolean b) {
                    return RecentStubs.findByIdOrNull(this, l, b);
                }

                @Override
                public void loadSummary(String s, boolean b, Callback2<Conversation> callback2) {
                    RecentStubs.loadSummary(this, s, b, callback2);
                }

                @Override
                public void addMessage(DefaultImplMessage defaultImplMessage) {
                    RecentStubs.addMessage(this, defaultImplMessage);
                }

                @Override
                public void addListener(VoidCallback voidCallback) {
                    RecentStubs.addListener(this, voidCallback);
                }

                // Uses the same RecentStubs call that the router's own removeCache makes.
                @Override
                public void removeCache(String s) {
                    RecentStubs.onDialogRemoved(this, s);
                }

                @Override
                public <I> void forEachItem(String s, boolean b, ContextCallback<I, Boolean> contextCallback) {
                    RecentStubs.forEachItem(this, s, b, contextCallback);
                }

                @Override
                public void removeByTypes(String s, List<Integer> list) {
                    RecentStubs.removeByTypes(this, s, list);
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
        return store.getTopConversations(false);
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
}
