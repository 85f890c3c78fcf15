package com.im.chat.recent;

import android.text.TextUtils;
import android.util.Pair;

import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgManager;
import com.im.chat.recent.localdata.DialogListData;
import com.im.chat.recent.mute.MuteInfo;
import com.im.chat.recent.net.DialogDataSource;
import com.im.chat.recent.net.DialogRequests;
import com.im.chat.recent.observer.ChangeType;
import com.im.chat.recent.observer.ObserverManager;
import com.im.chat.recent.pin.DialogPinManager;
import com.im.chat.recent.snooze.SnoozeState;
import com.im.chat.recent.unread.UnreadManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.notice.BadgeManager;
import com.im.common.notice.NoticeManager3;
import com.im.common.notice.util.NotificationHelper;
import com.im.contact.ContactManager;
import com.im.main.MainConstants;
import com.im.user.uinfo.UserAccountManager2;
import com.zenlenix.CallbackUtils;
import com.zenlenix.Marker2;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.history.HistoryStackManager;
import im.Dialog;
import im.Topic;

/**
 * The conversations of one account: kept in memory by normalized dialog id, read from the
 * conversation table at start, and kept in step with the server (dialog lists on connect, single
 * dialogs on demand, pushed updates). Every change is saved, told to the observers of the dialog
 * and to the chat list (RecentUpdater), whose action codes are: 1 gone from the list, 3 changed,
 * 5 unread or mute state, 7 selected, 10 reordered, 11 a flag of the row.
 */
public class ConversationManager2 implements ConversationManager3 {
    private static final String TAG = "ConversationManager2";

    private final long userId;
    /** listed conversations (no topics), by normalized dialog id */
    public final Map<String, Conversation> conversationMap = new ConcurrentHashMap<>();
    final ConversationDbHelper mConversationDbHelper;
    private final LongConnectRecentAgent agent;
    private final DialogPinManager pinManager;
    private final TopicHelper topicHelper;
    private final MuteManager muteManager;
    private final ObserverManager observerManager;
    private final LocalDataManager localDataManager = new LocalDataManager();
    private final List<CallbackUtils.VoidCallback> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Long> slowModeEndTimes = new ConcurrentHashMap<>();
    private final ConversationEventAdapter tcpListener;
    private final HistoryStackManager historyStackManager;
    private volatile boolean localLoaded;
    private volatile boolean loaded;
    private volatile boolean syncing;
    private volatile boolean syncEnabled = true;
    private volatile boolean hasMore = true;
    private volatile String currentDialogId;

    ConversationManager2(long userId) {
        this.userId = userId;
        mConversationDbHelper = new ConversationDbHelper(userId);
        observerManager = new ObserverManager(this);
        pinManager = new DialogPinManager(this);
        topicHelper = new TopicHelper(this);
        muteManager = new MuteManager(this);
        agent = new LongConnectRecentAgent(this);
        tcpListener = new ConversationEventAdapter(this);
        historyStackManager = new HistoryStackManager(userId);
        EventBus.getInstance().subscribe(MainConstants.TCP_CONNECTED, TAG + userId, false, tcpListener);
    }

    public static ConversationManager2 getMessageCenter(long userId) {
        return ConversationRouter.getConversationStore(userId);
    }

    /** A new connection of this account brings the dialog list up to date. */
    public static void dispatchTcpEvent(ConversationManager2 target, EventBus.Event event) {
        if (event.delay == target.userId && TextUtils.equals(MainConstants.TCP_CONNECTED, String.valueOf(event.target))) {
            // Each connection fetches the latest dialogs again, then pages through the rest.
            ConversationManager.saveDialogsOffset(target.userId, -1);
            target.refreshLocalFromServer(null);
        }
    }

    // ---- parts ----

    @Override
    public long getUserId() {
        return userId;
    }

    public DialogPinManager getPinManager() {
        return pinManager;
    }

    public TopicHelper getTopicHelper() {
        return topicHelper;
    }

    public TopicHelper getTopicManager() {
        return topicHelper;
    }

    public ObserverManager getObserverManager() {
        return observerManager;
    }

    public MuteManager getMuteManager() {
        return muteManager;
    }

    public UnreadManager getUnreadManager() {
        return UnreadManager.getInstance(userId);
    }

    public LocalDataManager getLocalDataManager() {
        return localDataManager;
    }

    public DialogDataSource getDataSource() {
        return agent;
    }

    public HistoryStackManager getHistoryStackManager() {
        return historyStackManager;
    }

    public String getSelfDialogId() {
        return "C-" + userId + "-" + userId;
    }

    /** The dialog that collects the messages mentioning this account. */
    public String getSpecialDialogId() {
        return "C-5-" + userId;
    }

    public String getMentionDialogId() {
        return getSpecialDialogId();
    }

    public String getCurrentDialogId() {
        return currentDialogId;
    }

    public void setCurrentDialogId(String dialogId) {
        currentDialogId = dialogId;
    }

    // ---- loading ----

    /** Reads the listed conversations of the account from its database once. */
    public synchronized void loadLocalIfNeeded() {
        if (localLoaded || userId <= 0 || !UserAccountManager2.getInstance().isSessionOnlineById(userId)) {
            return;
        }
        localLoaded = true;
        pinManager.loadPinnedDialogs();
        for (int page = 0; ; page++) {
            ConversationDbHelper.Page result = mConversationDbHelper.getConversationPage(page);
            for (Conversation c : result.conversations) {
                c.setUserId(userId);
                conversationMap.put(c.getNormalizedDialogId(), c);
                muteManager.applyMuteState(c);
            }
            if (result.conversations.size() < ConversationDbHelper.PAGE_SIZE * result.pageSize) {
                break;
            }
        }
        topicHelper.reloadTopicGroups(new ArrayList<>(conversationMap.values()));
        LogUtils.debug(TAG, userId + " local conversations: " + conversationMap.size());
        EventActionManager.sendEvent(new EventActionManager.Event(userId, MainConstants.LOAD_LOCAL_CONVERSATION_FINISH));
    }

    public boolean isLocalLoaded() {
        return localLoaded;
    }

    public boolean isLocalConversationLoaded() {
        return localLoaded;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public boolean isSyncing() {
        return syncing;
    }

    /**
     * True once the dialog list is loaded to its last page: the router reads it as isLoaded2, and
     * the notification settings' re-upload waits for it.
     */
    @Override
    public boolean hasMore() {
        return loaded && !hasMore;
    }

    @Override
    public void setSyncEnabled(boolean enabled) {
        syncEnabled = enabled;
    }

    /** Fetches the dialog list from the server, the latest first, then page by page. */
    public void refreshLocalFromServer(CallbackUtils.VoidCallback callback) {
        loadLocalIfNeeded();
        if (syncEnabled) {
            agent.setNeedUpload(true);
        }
        pinManager.syncPinnedDialogs(null);
        syncPending();
        CallbackUtils.callVoid(callback);
    }

    @Override
    public void reset() {
        conversationMap.clear();
        localLoaded = false;
        loaded = false;
        hasMore = true;
    }

    public void refresh() {
        refreshLocalFromServer(null);
    }

    public void delayRefresh(long delayMs, boolean force) {
        ConversationManager.getHandler().postDelayed(() -> {
            loadLocalIfNeeded();
            if (force || !ConversationManager.isDialogsRefreshed(userId)) {
                refreshLocalFromServer(null);
            }
        }, delayMs);
    }

    public void release() {
        EventBus.getInstance().unsubscribe(MainConstants.TCP_CONNECTED, TAG + userId);
        reset();
    }

    /**
     * One page of server dialogs: merged into the store, the paging offset moved on, and
     * isFinish = no more pages.
     */
    public void onLocalDataChanged(DialogListData data, CallbackUtils.Callback2<Boolean> callback) {
        ConversationManager.getHandler().post(() -> {
            List<Conversation> changed = new ArrayList<>();
            for (Dialog dialog : data.getDialogs()) {
                for (Conversation c : dialogToConversations(dialog)) {
                    changed.add(mergeServer(c, dialog));
                }
            }
            saveAll(changed);
            // A page that does not move the offset on ends the paging.
            long offset = ConversationManager.getDialogsOffset(userId);
            hasMore = data.hasRemaining() && data.getNextOffset() > offset;
            if (data.isPaged()) {
                ConversationManager.saveDialogsOffset(userId, hasMore ? data.getNextOffset() : Math.max(offset + 1, data.getNextOffset()));
            }
            loaded = true;
            ConversationHelper.getRecentUpdater().onNamedChanged(userId, "All");
            ConversationHelper.getFolderManager(userId).refreshFolders(false);
            refreshBadge();
            CallbackUtils.call(callback, !data.isPaged() ? Boolean.FALSE : !hasMore);
        });
    }

    /**
     * A server dialog as conversations of this account: the dialog itself, and for a group with
     * topics each of its topics as well.
     */
    public List<Conversation> dialogToConversations(Dialog dialog) {
        List<Conversation> result = new ArrayList<>();
        if (dialog == null || TextUtils.isEmpty(dialog.getDialogId())) {
            return result;
        }
        Conversation c = new Conversation();
        c.setUserId(userId);
        c.setDialogId(dialog.getDialogId());
        c.setTargetId(dialog.getTargetId());
        c.setGroup(dialog.getDialogId().startsWith("G-"));
        c.setConversationType(dialog.getKeyVer());
        c.setSecured(!c.isGroupChat() || dialog.getKeyVer() > 0);
        c.setStatus(dialog.getKeyIter());
        c.setFlags(dialog.getFlags());
        c.updateLastMessageId(dialog.getLastMessageId());
        c.setBeginMsgId(dialog.getFirstMessageId());
        c.updateLastReadInMessageId(dialog.getMaxReadMessageId());
        c.setUnreadCount(dialog.getUnreadCount());
        c.setUpdatedTime(dialog.getUpdateTime());
        c.setHasMessage(dialog.getDeleted());
        c.setValid(true);
        // The archive flag is kept on this device (a topic's comes only by SIMPLE_TOPIC_UPDATED).
        Conversation local = getConversation(c.getNormalizedDialogId(), true);
        c.setArchived(local != null && local.isArchived());
        // A one-to-one chat with this account itself or with a contact needs no add-contact / report banner.
        c.setTrusted(!c.isGroupChat() && (dialog.getTargetId() == userId || ContactManager.getInstance(userId).isFriend(dialog.getTargetId())));
        List<Integer> mentions = new ArrayList<>(dialog.getMentionedMsgIdsList());
        c.setIdList(mentions);
        c.setSendingCount(dialog.getFirstMessageKeyVer());
        c.setUnreadMentionCount(dialog.getSelfDestructTime());
        c.setReactionIds(new HashSet<>(dialog.getUnreadInvisibleMessageIdsList()));
        c.setTopicMessageIds(new HashSet<>(dialog.getReactedMsgIdsList()));
        c.setMuted(dialog.getMuteUntil() > 0);
        c.setMuteUntil(dialog.getMuteUntil());
        c.setTopReacted(dialog.getNsfw());
        c.setRangeEnd(dialog.getNextSendMessageTime());
        c.setSkipCount(dialog.getMessageLimit().getLength());
        c.setTopicCount(dialog.getMessageLimit().getDays());
        c.setMarkTime(dialog.getMarkedTime());
        if (dialog.hasLastMessage()) {
            c.setLastMessageTime(dialog.getLastMessage().getTimestamp());
        }
        if (dialog.hasTopicMetadata()) {
            c.setTopicCategory(RecentConversationKt.toCategoryInfo(dialog.getTopicMetadata()));
        }
        if (dialog.hasTopic()) {
            Topic topic = dialog.getTopic();
            c.setTopicType(topic.getType() == Topic.Type.GENERAL ? 2 : 1);
            // A topic belongs to the dialog of its group (the dialog's target).
            c.setPreviewName(com.im.chat.group.util.TeamUtils.buildGroupDialogId(dialog.getTargetId()));
            applyTopicFields(c, topic);
        }
        result.add(c);
        return result;
    }

    /** Topic fields of a conversation that is a topic. */
    public Conversation applyTopicFields(Conversation conversation, Topic topic) {
        if (!TextUtils.isEmpty(topic.getName())) {
            conversation.setDisplayName(topic.getName());
        }
        conversation.setLastMsgPreview(topic.getPosition().getCategoryId());
        conversation.setLastNotifyTime(topic.getPosition().getOrder());
        if (topic.getDeleted()) {
            conversation.setHasMessage(true);
        }
        return conversation;
    }

    /** Server state of a dialog over the local one: what only this device knows is kept. */
    private Conversation mergeServer(Conversation server, Dialog dialog) {
        Conversation old = getConversation(server.getNormalizedDialogId(), true);
        if (old != null) {
            // A topic's name comes with the server state (a rename); other dialogs keep the local one.
            if (TextUtils.isEmpty(server.getDisplayName())) server.setDisplayName(old.getDisplayName());
            server.setDraft(old.getDraftText());
            server.setDraftUpdateTime(old.getDraftUpdateTime());
            server.setSummary(old.getSummary());
            server.setCustomData(old.getCustomData());
            server.setThumbnails(old.getThumbnails());
            if (server.getLastMessageTime() <= 0) {
                server.setLastMessageTime(old.getLastMessageTime());
            }
        }
        // The server's count takes in what came while this device was away, or just before it was fetched.
        boolean unreadChanged = old == null ? server.getUnreadCount() > 0 : old.getUnreadCount() != server.getUnreadCount();
        if (server.isTopicConversation()) {
            topicHelper.loadTopicGroup(server.getParentDialogId(), java.util.Collections.singletonList(server), false);
        } else {
            // A chat page keeps the conversation it opened with (Depot's storage): the known instance takes the server's state.
            if (old != null) {
                old.setAll(server);
                server = old;
            }
            conversationMap.put(server.getNormalizedDialogId(), server);
        }
        muteManager.applyMuteState(server);
        if (unreadChanged) {
            UnreadManager.getInstance(userId).updateUnreadFlag(server);
        }
        updatePinnedMsgs(server, dialog);
        return server;
    }

    /** One dialog fetched or created on the server: merged, saved and shown. */
    public Conversation handleServerChange(Conversation conversation) {
        Conversation merged = mergeServer(conversation, null);
        mConversationDbHelper.save(merged);
        notifyListChanged(merged, 3);
        return merged;
    }

    public void updatePinnedMsgs(Conversation conversation, Dialog dialog) {
        if (conversation != null && dialog != null) {
            List<Long> ids = new ArrayList<>();
            for (Integer id : dialog.getPinnedMessageIdsList()) {
                ids.add(id.longValue());
            }
            PinMsgManager.getInstance(userId).replacePinnedList(conversation.getNormalizedDialogId(), ids);
        }
    }

    /** A pushed change of a dialog: the new state replaces the stored one. */
    public void onPushEvent(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        Conversation old = getConversation(conversation.getNormalizedDialogId(), true);
        Conversation merged = mergeServer(conversation, null);
        mConversationDbHelper.save(merged);
        if (old != null) {
            notifyChangesBetween(old, merged);
        } else if (merged.isTopicConversation()) {
            // A new topic is added to its group's topic list.
            observerManager.notifyObservers(merged.getParentDialogId(), true, ChangeType.TOPIC_ADD, merged);
        }
        notifyListChanged(merged, 3);
    }

    private void notifyChangesBetween(Conversation old, Conversation now) {
        String id = now.getNormalizedDialogId();
        if (old.isMuted() != now.isMuted()) observerManager.notifyObservers(id, true, ChangeType.MUTE, now.isMuted());
        if (old.isLeft() != now.isLeft()) observerManager.dispatchChange(id, true, ChangeType.LEFT);
        if (old.isSecured() != now.isSecured()) observerManager.dispatchChange(id, true, ChangeType.SECURED);
        if (old.isHasMessage() != now.isHasMessage()) observerManager.dispatchChange(id, true, ChangeType.DELETE);
        if (old.isArchived() != now.isArchived()) observerManager.dispatchChange(id, true, ChangeType.ARCHIVE);
        if (old.getFlags() != now.getFlags()) {
            observerManager.dispatchChange(id, true, ChangeType.COPY_FORWARD_ENABLE);
            observerManager.dispatchChange(id, true, ChangeType.SAVE_MEDIA_ENABLE);
            observerManager.dispatchChange(id, true, ChangeType.SCREEN_SHOT_ENABLE);
            observerManager.dispatchChange(id, true, ChangeType.SNOOZE);
        }
        if (old.getUnreadMentionCount() != now.getUnreadMentionCount()) observerManager.dispatchChange(id, true, ChangeType.DESTRUCT_TIME);
        if (old.getSkipCount() != now.getSkipCount() || old.getTopicCount() != now.getTopicCount()) observerManager.dispatchChange(id, true, ChangeType.MESSAGE_LIMIT);
        if (old.getTopicCategory() != now.getTopicCategory()) observerManager.dispatchChange(id, true, ChangeType.TOPIC_CATEGORY);
        observerManager.dispatchChange(id, true, ChangeType.AIT);
    }

    /**
     * Archive flags pushed from another device: for the selected dialogs (action 0) each entry says
     * archived or not; "archive all" (1) and "unarchive all" (2) switch the setting as well.
     */
    public void onArchivedPush(Map<String, Boolean> dialogIds, int action) {
        if (action == 1 || action == 2) {
            ConversationRouter.getInstance(userId).setArchiveAll(action == 1, null);
        }
        for (Map.Entry<String, Boolean> e : dialogIds.entrySet()) {
            Conversation c = getConversation(e.getKey(), true);
            if (c != null) {
                c.setArchived(action == 2 ? false : action == 1 || Boolean.TRUE.equals(e.getValue()));
                mConversationDbHelper.save(c);
                observerManager.dispatchChange(e.getKey(), true, ChangeType.ARCHIVE);
                notifyListChanged(c, 3);
            }
        }
        ConversationHelper.getRecentUpdater().onNamedChanged(userId, "All");
    }

    /** New order of the topics of a category. */
    public void updateListAndFlag(String categoryId, List<Conversation> topics) {
        saveAll(topics);
        for (Conversation topic : topics) {
            observerManager.dispatchChange(topic.getNormalizedDialogId(), false, ChangeType.TOPIC_CATEGORY);
        }
    }

    public void appendToNormalChat(Conversation conversation) {
        conversationMap.put(conversation.getNormalizedDialogId(), conversation);
        notifyListChanged(conversation, 3);
    }

    // ---- lookups ----

    @Override
    public Conversation getConversation(String dialogId, boolean topicParent) {
        if (TextUtils.isEmpty(dialogId)) {
            return null;
        }
        Conversation c = conversationMap.get(dialogId);
        if (c == null) {
            c = topicHelper.getConversation(dialogId);
        }
        return c;
    }

    @Override
    public Conversation findConversation(String dialogId, boolean topicParent) {
        Conversation c = getConversation(dialogId, topicParent);
        if (c == null && !TextUtils.isEmpty(dialogId)) {
            c = mConversationDbHelper.getConversationByDialogId(dialogId);
            if (c != null && !c.isTopicConversation()) {
                conversationMap.put(c.getNormalizedDialogId(), c);
            }
        }
        return c;
    }

    public Conversation findConversationOrTopic(String dialogId, boolean topicParent) {
        return findConversation(dialogId, topicParent);
    }

    @Override
    public boolean existsConversation(String dialogId, boolean topicParent) {
        return getConversation(dialogId, topicParent) != null;
    }

    @Override
    public Conversation findConversationById(long targetId, boolean group) {
        for (Conversation c : conversationMap.values()) {
            if (c.getReadTime() == targetId && c.isGroupChat() == group) {
                return c;
            }
        }
        Conversation c = mConversationDbHelper.getConversation(targetId, group);
        if (c != null) {
            conversationMap.put(c.getNormalizedDialogId(), c);
        }
        return c;
    }

    @Override
    public Conversation findByIdOrNull(long targetId, boolean group) {
        return findConversationById(targetId, group);
    }

    /** The conversation with a user or group, created on the server when there is none yet. */
    @Override
    public void loadConversationById(long targetId, boolean group, CallbackUtils.Callback2<Conversation> callback) {
        Conversation c = findConversationById(targetId, group);
        if (c != null) {
            CallbackUtils.call(callback, c);
            return;
        }
        agent.fetchDialogs(targetId, 0, (conversation, code) -> CallbackUtils.call(callback, conversation));
    }

    @Override
    public void filterConversations(MessageTarget target, boolean create, CallbackUtils.BiCallback<Conversation, Integer> callback) {
        Conversation c = target.getTag() != null ? getConversation(target.getTag(), true) : findConversationById(target.getId(), target.isFlagged());
        if (c != null || !create) {
            CallbackUtils.callBi(callback, c, c != null ? 0 : -1);
            return;
        }
        agent.fetchDialogs(target.getId(), 0, callback);
    }

    /** The conversation of a dialog: from memory, else fetched from the server. */
    @Override
    public void loadSummary(String dialogId, boolean topicParent, CallbackUtils.Callback2<Conversation> callback) {
        Conversation c = findConversation(dialogId, topicParent);
        if (c != null) {
            CallbackUtils.call(callback, c);
            return;
        }
        agent.fetchConversation(dialogId, (ok, conversation) -> CallbackUtils.call(callback, conversation));
    }

    @Override
    public void loadMessagesAsync(String dialogId, boolean topicParent, CallbackUtils.BiCallback<Boolean, Conversation> callback) {
        Conversation c = findConversation(dialogId, topicParent);
        if (c != null) {
            CallbackUtils.callBi(callback, true, c);
            return;
        }
        agent.fetchConversation(dialogId, callback);
    }

    /** Fetches the dialog from the server again. */
    @Override
    public void queryMessagesBy(String dialogId, boolean topicParent, CallbackUtils.BiCallback<Boolean, Conversation> callback) {
        agent.fetchConversation(dialogId, callback);
    }

    @Override
    public List<Conversation> getAllConversations() {
        return new ArrayList<>(conversationMap.values());
    }

    public List<Conversation> getAllMessageConversation() {
        return getAllConversations();
    }

    @Override
    public ArrayList<Conversation> getConversationList() {
        ArrayList<Conversation> list = new ArrayList<>();
        for (Conversation c : conversationMap.values()) {
            if (ConversationManager.isUnread(c)) {
                list.add(c);
            }
        }
        ConversationManager.sortAllConversations(list);
        return list;
    }

    @Override
    public ArrayList<Conversation> getTopConversations(boolean includeAll) {
        return getConversationList();
    }

    public List<Conversation> getArchivedConversations() {
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : getConversationList()) {
            if (c.isArchived()) {
                list.add(c);
            }
        }
        return list;
    }

    public boolean hasArchives() {
        for (Conversation c : conversationMap.values()) {
            if (c.isArchived() && ConversationManager.isUnread(c)) {
                return true;
            }
        }
        return false;
    }

    public List<Conversation> getTopicConversations() {
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : conversationMap.values()) {
            if (c.isTopicCategoryDialog()) {
                list.add(c);
            }
        }
        return list;
    }

    @Override
    public HashMap<Long, Conversation> getConversationMap() {
        HashMap<Long, Conversation> map = new HashMap<>();
        for (Conversation c : conversationMap.values()) {
            map.put(c.getReadTime(), c);
        }
        return map;
    }

    public Set<String> getHiddenDialogIds() {
        Set<String> ids = new HashSet<>();
        for (Conversation c : conversationMap.values()) {
            if (!ConversationManager.isUnread(c)) {
                ids.add(c.getNormalizedDialogId());
            }
        }
        return ids;
    }

    /** Target ids of the private chats: the users that the global search looks through. */
    public List<Long> getContactSearchIds() {
        List<Long> ids = new ArrayList<>();
        for (Conversation c : conversationMap.values()) {
            if (!c.isGroupChat()) {
                ids.add(c.getReadTime());
            }
        }
        return ids;
    }

    public String getSearchKey() {
        return String.valueOf(userId);
    }

    public long getStamp() {
        return userId;
    }

    /** Target ids of the chats (group or not) that have unread messages. */
    @Override
    public List<Long> getUnreadIds(boolean isGroup) {
        List<Long> ids = new ArrayList<>();
        for (Conversation c : conversationMap.values()) {
            if (c.isGroupChat() == isGroup && c.getUnreadCount() > 0) {
                ids.add(c.getReadTime());
            }
        }
        return ids;
    }

    @Override
    public long getLastMessageTime(String dialogId) {
        Conversation c = getConversation(dialogId, true);
        return c == null ? 0 : c.getLastMessageTime();
    }

    @Override
    public boolean matchesKeyword(Conversation conversation, String keyword) {
        return conversation != null && !TextUtils.isEmpty(keyword)
                && ConversationManager.getDisplayName(conversation).toLowerCase().contains(keyword.toLowerCase());
    }

    // ---- mentions ----

    /** The chat has unread messages mentioning this account. */
    @Override
    public boolean isTop(Conversation conversation) {
        return conversation != null && conversation.getReactionMap() != null && !conversation.getReactionMap().isEmpty();
    }

    public boolean hasUnreadMention(Conversation conversation) {
        return isTop(conversation);
    }

    /** The message mentions this account and is unread. */
    @Override
    public boolean hasUnreadOfType(String dialogId, int msgId) {
        Conversation c = getConversation(dialogId, true);
        return c != null && c.getReactionMap() != null && c.getReactionMap().containsKey(msgId);
    }

    /** Ids of the unread messages that mention this account, oldest first. */
    @Override
    public List<Integer> getMessageIds(String dialogId, boolean topicParent) {
        Conversation c = getConversation(dialogId, topicParent);
        List<Integer> ids = new ArrayList<>();
        if (c != null && c.getReactionMap() != null) {
            ids.addAll(c.getReactionMap().keySet());
            java.util.Collections.sort(ids);
        }
        return ids;
    }

    /** A mention was read: it leaves the unread mentions. */
    @Override
    public void queryConversationByType(String dialogId, int msgId, CallbackUtils.Callback2<Boolean> callback) {
        Conversation c = getConversation(dialogId, true);
        boolean removed = c != null && c.getReactionMap() != null && c.getReactionMap().remove(msgId) != null;
        if (removed) {
            mConversationDbHelper.save(c);
            observerManager.dispatchChange(dialogId, true, ChangeType.AIT);
            notifyListChanged(c, 5);
        }
        CallbackUtils.call(callback, removed);
    }

    // ---- changes ----

    /** Tells the chat list that a row changed; see the class comment for the action codes. */
    @Override
    public void setUnreadCount(Conversation conversation, int action) {
        if (conversation != null) {
            notifyListChanged(conversation, action);
        }
    }

    private void notifyListChanged(Conversation conversation, int action) {
        ConversationHelper.getRecentUpdater().onConversationChanged(userId, conversation, action);
        ConversationHelper.getFolderManager(userId).onConversationUpdated(conversation);
        for (CallbackUtils.VoidCallback l : listeners) {
            l.run2();
        }
    }

    public void recordEvent(String dialogId, String folderKey, int type) {
        observerManager.notifyFolder(dialogId, folderKey, type, null);
        Conversation c = getConversation(dialogId, true);
        if (c != null) {
            notifyListChanged(c, type == ChangeType.PIN ? 10 : 3);
        }
    }

    public void updateConversation(Conversation conversation) {
        mConversationDbHelper.save(conversation);
        notifyListChanged(conversation, 3);
    }

    /** Mute state of a chat: muted until the given time (Long.MAX_VALUE for ever), or not. */
    @Override
    public void updateConversation(Conversation conversation, boolean mute, long muteUntil) {
        if (conversation == null) {
            return;
        }
        conversation.setMuted(mute);
        conversation.setMuteUntil(mute ? muteUntil : 0);
        mConversationDbHelper.save(conversation);
        notifyListChanged(conversation, 5);
    }

    /** Mutes or unmutes for a duration (Long.MAX_VALUE for ever) here and on the server. */
    @Override
    public void syncConversation(Conversation conversation, boolean mute, long duration, CallbackUtils.VoidCallback callback) {
        // A row may still hold the copy that a server update has since replaced: the stored one is muted too.
        Conversation current = getConversation(conversation.getNormalizedDialogId(), true);
        if (current != null && current != conversation) muteManager.setMuteLocal(current, mute, duration);
        muteManager.setMuteLocal(conversation, mute, duration);
        syncPending();
        CallbackUtils.postVoid(true, callback);
    }

    public void setMuted(String dialogId, boolean mute, long duration, CallbackUtils.VoidCallback callback) {
        Conversation c = getConversation(dialogId, true);
        if (c != null) {
            syncConversation(c, mute, duration, callback);
        }
    }

    /** Uploads the mute and "mark for later" changes that have not reached the server yet. */
    public void syncPending() {
        if (!localDataManager.muteInfos.isEmpty()) {
            List<MuteInfo> infos = new ArrayList<>(localDataManager.muteInfos.values());
            agent.muteDialogs(infos, ok -> {
                if (ok) localDataManager.muteInfos.keySet().removeAll(keysOf(infos));
            });
        }
        if (!localDataManager.topicMuteInfos.isEmpty()) {
            List<MuteInfo> infos = new ArrayList<>(localDataManager.topicMuteInfos.values());
            agent.muteDialogs(infos, ok -> {
                if (ok) localDataManager.topicMuteInfos.keySet().removeAll(keysOf(infos));
            });
        }
        if (!localDataManager.snoozeStates.isEmpty()) {
            List<SnoozeState> states = new ArrayList<>(localDataManager.snoozeStates.values());
            agent.snoozeDialogs(states, ok -> {
                if (ok) for (SnoozeState st : states) localDataManager.snoozeStates.remove(st.getConversationId(), st);
            });
        }
    }

    private static List<String> keysOf(List<MuteInfo> infos) {
        List<String> keys = new ArrayList<>();
        for (MuteInfo i : infos) keys.add(i.getDialogId());
        return keys;
    }

    @Override
    public void notifyChanged(Conversation conversation, CallbackUtils.VoidCallback callback) {
        updateConversation(conversation);
        CallbackUtils.callVoid(callback);
    }

    /** History was cleared up to this message. */
    @Override
    public void updateLastReadTime(Conversation conversation, long boundaryMsgId) {
        if (conversation != null && boundaryMsgId > conversation.getMinSequence()) {
            conversation.setBeginMsgId(boundaryMsgId + 1);
            updateConversation(conversation);
        }
    }

    /** The peer read the own messages up to this one. */
    @Override
    public void setLastTime(String dialogId, long msgId) {
        Conversation c = getConversation(dialogId, true);
        if (c != null && msgId > c.getLastReadOutMessageId()) {
            c.updateLastReadOutMessageId(msgId);
            updateConversation(c);
        }
    }

    @Override
    public void setStatus(String dialogId, int count) {
        Conversation c = getConversation(dialogId, true);
        if (c != null) {
            c.setUnreadCount(count);
            updateConversation(c);
        }
    }

    @Override
    public void renameConversation(String dialogId, String name) {
        Conversation c = getConversation(dialogId, true);
        if (c != null && !TextUtils.equals(name, c.getDisplayName())) {
            c.setDisplayName(name);
            updateConversation(c);
        }
    }

    public void updateByContactId(long contactId) {
        Conversation c = findConversationById(contactId, false);
        if (c != null) {
            c.setDisplayName(null);
            notifyListChanged(c, 3);
        }
    }

    public void refreshTopState(long contactId) {
        updateByContactId(contactId);
    }

    public void refreshTopicState(long contactId, boolean force) {
        updateByContactId(contactId);
    }

    // ---- last message ----

    /** The newest message of a chat changed: its preview, time and thumbnails follow it. */
    @Override
    public void sendMessages(String dialogId, boolean isNew, DefaultImplMessage message, List<DefaultImplMessage> messages, CallbackUtils.BiCallback<Long, Long> callback) {
        Conversation c = getConversation(dialogId, true);
        if (c == null) {
            CallbackUtils.callBi(callback, 0L, 0L);
            return;
        }
        if (message == null) {
            c.setCustomData(null);
            c.setSummary("");
            c.setThumbnails(new ArrayList<>());
        } else {
            RecentBundle bundle = new RecentBundle(message, messages == null ? new ArrayList<>() : messages);
            c.setCustomData(bundle);
            c.setSummary(bundle.getDisplayText());
            c.setThumbnails(bundle.getThumbnails());
            if (message.getTime() > c.getLastMessageTime()) {
                c.setLastMessageTime(message.getTime());
            }
            if (message.getMsgServerId() > c.getLastMsgServerId() && message.getMsgServerId() < Integer.MAX_VALUE) {
                c.updateLastMessageId(message.getMsgServerId());
            }
            c.setTimestamp(message.getSubId());
            // The user's own message reads the chat up to it, as the server records it: no unread is left to notify
            // (a scheduled one that went out is still announced).
            if (message.getDirectEnum() == MsgDirectionEnum.Out && !NotificationHelper.isScheduledOutgoing(message)) UnreadManager.getInstance(userId).markReadLocal(dialogId, message.getMsgServerId());
        }
        updateConversation(c);
        if (isNew && message != null) {
            NoticeManager3.getInstance(userId).showRecentNotice((RecentBundle) c.getCustomData());
        }
        CallbackUtils.callBi(callback, message == null ? 0L : message.getMsgServerId(), message == null ? 0L : message.getSubId());
    }

    @Override
    public void insertMessages(String dialogId, boolean isNew, DefaultImplMessage message, List<DefaultImplMessage> messages) {
        sendMessages(dialogId, isNew, message, messages, null);
    }

    @Override
    public void insertMessage(String dialogId, boolean isNew, DefaultImplMessage message) {
        sendMessages(dialogId, isNew, message, null, null);
    }

    @Override
    public void insertMessageWithRange(String dialogId, boolean isNew, DefaultImplMessage message, long msgId, long subId) {
        sendMessages(dialogId, isNew, message, null, null);
    }

    /** A new message of a chat arrived or was sent. */
    @Override
    public void addMessage(DefaultImplMessage message) {
        Conversation c = getConversation(message.getDialogId(), true);
        if (c == null) {
            loadSummary(message.getDialogId(), true, conversation -> {
                if (conversation != null) insertMessage(message.getDialogId(), true, message);
            });
            return;
        }
        insertMessage(message.getDialogId(), true, message);
    }

    /** Local last message of a chat, only ever moving forward. */
    @Override
    public void deleteMessagesInRange(String dialogId, long msgId, long subId) {
        Conversation c = getConversation(dialogId, true);
        if (c != null && (msgId > c.getLocalLastMessageId() || msgId == c.getLocalLastMessageId() && subId > c.getLocalLastSubId())) {
            c.setLocalLastMessageId(msgId);
            c.setLocalLastSubId(subId);
        }
    }

    /** First unread message of a chat and when it was read, only ever moving forward. */
    @Override
    public void markReadUpTo(String dialogId, long msgId, long time) {
        Conversation c = getConversation(dialogId, true);
        if (c != null && (msgId > c.getFirstUnreadId() || msgId == c.getFirstUnreadId() && time > c.getLastReadTime())) {
            c.setFirstUnreadId(msgId);
            c.setLastReadTime(time);
        }
    }

    // ---- drafts ----

    @Override
    public String getDraft(String dialogId) {
        Conversation c = getConversation(dialogId, true);
        return c == null ? null : c.getDraftText();
    }

    /** The draft of a chat is saved by its owner; the row moves by the draft time. */
    @Override
    public void setDraft(String dialogId, long updateTime) {
        Conversation c = getConversation(dialogId, true);
        if (c != null) {
            c.setDraftUpdateTime(updateTime);
            updateConversation(c);
        }
    }

    @Override
    public void loadDraft(String dialogId, CallbackUtils.Callback2<Boolean> callback) {
        CallbackUtils.call(callback, !TextUtils.isEmpty(getDraft(dialogId)));
    }

    // ---- read and unread ----

    /** Marks the chats read here and on the server. */
    public void syncConversations(List<String> dialogIds, CallbackUtils.VoidCallback callback) {
        markRead(dialogIds, true);
        CallbackUtils.callVoid(callback);
    }

    /** Saves the chats of the rows on screen; a row not yet redrawn may still show a chat deleted since, which stays deleted. */
    public void updateConversationList(List<Conversation> conversations) {
        for (Conversation conversation : conversations) {
            if (getConversation(conversation.getNormalizedDialogId(), true) != null) {
                updateConversation(conversation);
            }
        }
    }

    /** Tells the list again about the unread state of these chats (topics of a topic group). */
    public void syncConversationList(List<Conversation> conversations, CallbackUtils.VoidCallback callback) {
        for (Conversation conversation : conversations) {
            notifyListChanged(conversation, 5);
        }
        CallbackUtils.callVoid(callback);
    }

    public void markReadList(List<String> dialogIds, CallbackUtils.VoidCallback callback) {
        syncConversations(dialogIds, callback);
    }

    public void setArchivedList(List<String> dialogIds, boolean keepMentions, boolean sync, CallbackUtils.VoidCallback callback) {
        markRead(dialogIds, sync);
        CallbackUtils.callVoid(callback);
    }

    public void markConversationsRead(List<String> dialogIds, boolean keepMentions, boolean sync) {
        markRead(dialogIds, sync);
    }

    private void markRead(List<String> dialogIds, boolean sync) {
        List<Pair<String, Long>> unmarked = new ArrayList<>();
        for (String id : dialogIds) {
            Conversation c = getConversation(id, true);
            if (c == null) continue;
            c.setUnreadCount(0);
            c.setIdList(null);
            c.updateLastReadInMessageId(c.getLastMsgServerId());
            if (c.isSnoozed()) {
                c.setMarkTime(0);
                unmarked.add(new Pair<>(id, 0L));
            }
            mConversationDbHelper.save(c);
            UnreadManager.getInstance(userId).updateUnreadFlag(c);
            observerManager.dispatchChange(id, true, ChangeType.AIT);
            notifyListChanged(c, 5);
        }
        if (sync && !dialogIds.isEmpty()) {
            agent.setReadAll(dialogIds, false);
        }
        refreshBadge();
    }

    /** Marks a chat unread ("mark for later") here and on the server. */
    public void addConversationDelayed(String dialogId) {
        Conversation c = getConversation(dialogId, true);
        if (c == null) return;
        long time = TcpClient.getInstance(userId).getServerTime();
        c.setMarkTime(time);
        updateConversation(c);
        observerManager.dispatchChange(dialogId, true, ChangeType.SNOOZE);
        List<Pair<String, Long>> marks = new ArrayList<>();
        marks.add(new Pair<>(dialogId, time));
        agent.markUnread(marks, null);
    }

    public void markConversationUnread(String dialogId) {
        addConversationDelayed(dialogId);
    }

    public void refreshBadge() {
        if (userId == com.im.main.CurrentUser.getUserId()) {
            BadgeManager.getInstance().setUnreadCount(UnreadManager.getInstance(userId).getTotalUnread());
        }
    }

    /** The muted chats. */
    public List<Conversation> getMuteDialogs() {
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : conversationMap.values()) {
            if (c.isMutedEffective()) list.add(c);
        }
        return list;
    }

    public void cancelMute(List<Conversation> conversations, CallbackUtils.VoidCallback callback) {
        for (Conversation c : conversations) {
            muteManager.setMuteLocal(c, false, Long.MAX_VALUE);
        }
        syncPending();
        CallbackUtils.callVoid(callback);
    }

    // ---- pin, archive, delete ----

    @Override
    public void setPinned(String dialogId, boolean pinned) {
        pinManager.setPinDialog(dialogId, pinned);
    }

    /** Archives or unarchives chats here and on the server. */
    public void setArchived(List<String> dialogIds, boolean archived, CallbackUtils.VoidCallback callback) {
        Map<String, Boolean> request = new LinkedHashMap<>();
        for (String id : dialogIds) {
            Conversation c = getConversation(id, true);
            if (c == null) continue;
            c.setArchived(archived);
            mConversationDbHelper.save(c);
            request.put(id, archived);
            UnreadManager.getInstance(userId).updateUnreadFlag(c);
            observerManager.dispatchChange(id, true, ChangeType.ARCHIVE);
            notifyListChanged(c, archived ? 1 : 3);
        }
        ConversationHelper.getRecentUpdater().onNamedChanged(userId, "All");
        // Action 0 (selected): the map says per chat archived or not; 1 would archive all chats.
        agent.updateRestrictedMode(request, 0, ok -> CallbackUtils.postVoid(true, callback));
    }

    /** Deletes chats from the list; sync tells the other devices too. */
    public void deleteConversations(List<String> dialogIds, boolean sync) {
        for (String id : dialogIds) {
            Conversation c = getConversation(id, true);
            if (c == null) continue;
            c.setDeletedStatus(true);
            mConversationDbHelper.save(c);
            removeAndUpdate(c);
        }
        if (sync) DialogRequests.deleteDialogs(userId, dialogIds, null);
        refreshBadge();
    }

    @Override
    public void deleteConversation(Conversation conversation, CallbackUtils.Callback2<Boolean> callback) {
        if (conversation == null) {
            CallbackUtils.call(callback, false);
            return;
        }
        List<String> ids = new ArrayList<>();
        ids.add(conversation.getNormalizedDialogId());
        deleteConversations(ids, true);
        CallbackUtils.call(callback, true);
    }

    /** Takes a chat off the list. */
    public void removeAndUpdate(Conversation conversation) {
        String id = conversation.getNormalizedDialogId();
        pinManager.unpinDialog(id);
        observerManager.dispatchChange(id, true, ChangeType.DELETE);
        notifyListChanged(conversation, 1);
        conversationMap.remove(id);
    }

    @Override
    public void removeConversation(String dialogId) {
        Conversation c = getConversation(dialogId, true);
        if (c != null) {
            removeAndUpdate(c);
        }
    }

    @Override
    public void removeCache(String dialogId) {
        if (!TextUtils.isEmpty(dialogId)) {
            conversationMap.remove(dialogId);
        }
    }

    @Override
    public void clearCache() {
        conversationMap.clear();
        localLoaded = false;
    }

    @Override
    public void clearAll() {
        conversationMap.clear();
        pinManager.clearPinnedDialogs();
        localLoaded = false;
    }

    @Override
    public void clearMessages(String dialogId) {
        sendMessages(dialogId, false, null, null, null);
    }

    @Override
    public void muteConversation(String dialogId) {
        setMuted(dialogId, true, Long.MAX_VALUE, null);
    }

    // ---- folders and slow mode ----

    public void syncFolderMember(String dialogId, String folderId, int action) {
        observerManager.notifyFolder(dialogId, folderId, ChangeType.PIN, null);
        Conversation c = getConversation(dialogId, true);
        if (c != null) {
            notifyListChanged(c, action);
        }
    }

    public void saveSlowModeEndTime(String dialogId, long endTime) {
        slowModeEndTimes.put(dialogId, endTime);
    }

    public void saveGroupSlowModeEndTime(long groupId, long endTime) {
        slowModeEndTimes.put("G-" + groupId, endTime);
    }

    public long getSlowModeEndTime(String dialogId) {
        Long t = slowModeEndTimes.get(dialogId);
        return t == null ? 0 : t;
    }

    // ---- listeners ----

    @Override
    public void addListener(CallbackUtils.VoidCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(CallbackUtils.VoidCallback listener) {
        listeners.remove(listener);
    }

    // ---- rarely used parts of the interface ----

    @Override
    public void queryByKeyword(String keyword, String dialogId, Marker2 callback) {
        observerManager.addObserver(dialogId, true, callback);
    }

    @Override
    public void queryByName(String name, String dialogId, Marker2 callback) {
        observerManager.removeObserver(dialogId, true, callback);
    }

    @Override
    public void queryConversationList(String dialogId, boolean topicParent, Marker2 callback) {
        observerManager.addObserver(dialogId, topicParent, callback);
    }

    @Override
    public void queryUnreadCount(String dialogId, boolean topicParent, Marker2 callback) {
        observerManager.removeObserver(dialogId, topicParent, callback);
    }

    @Override
    public void checkBlocked(String dialogId, boolean blocked, CallbackUtils.Callback2<Boolean> callback) {
        CallbackUtils.call(callback, blocked);
    }

    @Override
    public void saveRangeWithFlag(String dialogId, String tag, long start, long end, boolean append) {
        saveRange(dialogId, tag, start, end);
    }

    @Override
    public void saveRange(String dialogId, String tag, long start, long end) {
        Conversation c = getConversation(dialogId, true);
        if (c != null && end > c.getVisibleStartId()) {
            c.setStartMsgId(end);
        }
    }

    @Override
    public void saveMessageRecord(String dialogId, String tag, long start, long end, String path) {
        saveRange(dialogId, tag, start, end);
    }

    @Override
    public void fetchMessagesAsync(String dialogId, List<DefaultImplMessage> results, CallbackUtils.VoidCallback callback) {
        CallbackUtils.callVoid(callback);
    }

    /** The unread messages of the chat after the given page. */
    @Override
    public void queryPage(String dialogId, int page, int pageSize, CallbackUtils.BiCallback<Boolean, Integer> callback) {
        Conversation c = getConversation(dialogId, true);
        CallbackUtils.callBi(callback, c != null, c == null ? 0 : c.getUnreadCount());
    }

    /** Self-destruct time of new messages of the chat, here and on the server. */
    @Override
    public void queryPagedMessages(String dialogId, boolean topicParent, int seconds, CallbackUtils.Callback2<Boolean> callback) {
        agent.updateSelfDestructTime(dialogId, seconds, ok -> {
            Conversation c = getConversation(dialogId, true);
            if (ok && c != null) {
                c.setUnreadMentionCount(seconds);
                updateConversation(c);
                observerManager.dispatchChange(dialogId, true, ChangeType.DESTRUCT_TIME);
            }
            CallbackUtils.call(callback, ok);
        });
    }

    @Override
    public void deleteByTypes(String dialogId, List<Integer> types, CallbackUtils.Callback2<Boolean> callback) {
        CallbackUtils.call(callback, true);
    }

    @Override
    public void removeByTypes(String dialogId, List<Integer> types) {
    }

    @Override
    public <I> void forEachItem(String dialogId, boolean reverse, CallbackUtils.ContextCallback<I, Boolean> callback) {
        CallbackUtils.call(callback, existsConversation(dialogId, true));
    }

    @Override
    public String getDisplayName(Conversation conversation, boolean preferNickname) {
        return ConversationManager.getDisplayName(conversation);
    }

    private void saveAll(List<Conversation> conversations) {
        if (!conversations.isEmpty()) {
            mConversationDbHelper.saveAllAsync(conversations, null);
        }
    }

    /** Changes made here that still have to reach the server. */
    public static class LocalDataManager {
        final Pending<MuteInfo> muteInfos = new Pending<>();
        final Pending<MuteInfo> topicMuteInfos = new Pending<>();
        final Pending<SnoozeState> snoozeStates = new Pending<>();

        public Pending<MuteInfo> getMuteInfos() {
            return muteInfos;
        }

        public Pending<MuteInfo> getTopicMuteInfos() {
            return topicMuteInfos;
        }

        public Pending<SnoozeState> getSnoozeStates() {
            return snoozeStates;
        }
    }

    /** The latest pending change per dialog. */
    public static class Pending<T> extends ConcurrentHashMap<String, T> {
        public void add(String dialogId, T value) {
            put(dialogId, value);
        }

        public Collection<T> all() {
            return values();
        }
    }

    private com.im.chat.typing.TypingManager typingManager;

    /** This account's typing state (who is typing in which chat), made on first use. */
    public synchronized com.im.chat.typing.TypingManager getTypingManager() {
        if (typingManager == null) {
            typingManager = new com.im.chat.typing.TypingManager(this);
        }
        return typingManager;
    }

    /**
     * Restricted mode of a chat; each flag is true when that restriction is clear, as
     * isStatusBit12Clear..isStatusBit14Clear read it. The callback gets 0 on success, the server
     * statusCode on error and 1 on an exception.
     */
    public void updateRestrictedMode(String dialogId, boolean bit12Clear, boolean bit13Clear, boolean bit14Clear,
                                     CallbackUtils.Callback2<Integer> callback) {
        int flags = (bit12Clear ? 0 : 1 << 12) | (bit13Clear ? 0 : 1 << 13) | (bit14Clear ? 0 : 1 << 14);
        agent.updateMessageLimit(dialogId, flags, callback);
    }

    /** Marks every chat that has unread messages read, here and on the server. */
    public void markAllRead(boolean keepMentions) {
        List<String> dialogIds = new ArrayList<>();
        for (Conversation c : getAllConversations()) {
            if (c.getUnreadCount() > 0) {
                dialogIds.add(c.getDialogId());
            }
        }
        markConversationsRead(dialogIds, keepMentions, true);
    }
}
