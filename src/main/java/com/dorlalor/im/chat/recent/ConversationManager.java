/*
 * Keeps an in-memory map of conversations, filled from the local database on the work handler and
 * then merged with server dialog pages, pushes and user actions. Each visible change goes to
 * RecentStore through notifyChange with a numeric change type. Lookups check the map first and
 * fall back to the database until loadLocalConversations sets localLoaded. Server data from
 * onDialogsResult, onPushConversation and onServerConversationChange passes through onServerSync,
 * which merges into an existing entry or adds a new one and may start chat loading in
 * ChatsUICenter. Mute, archive and read changes are recorded in SyncStates and then sent through
 * ServerSync.
 */
package com.dorlalor.im.chat.recent;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.dorlalor.baselib.Callbacks;
import com.dorlalor.baselib.Tasks;
import com.dorlalor.baselib.database.Conversation;
import com.dorlalor.baselib.database.DatabaseHelper;
import com.dorlalor.baselib.database.DraftRecord;
import com.dorlalor.baselib.greendaogen.ConversationDao;
import com.dorlalor.baselib.utils.AppUtils;
import com.dorlalor.baselib.utils.LogUtils;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.ChatsUICenter;
import com.dorlalor.im.chat.chatwindow.beans.ConversationConfig;
import com.dorlalor.im.chat.chatwindow.beans.UIPreHandledMessage;
import com.dorlalor.im.chat.chatwindow.helper.input.DraftManager;
import com.dorlalor.im.chat.group.model.IMTeam;
import com.dorlalor.im.chat.kit.ext.SenderNameResolver;
import com.dorlalor.im.chat.message.constant.MsgDirectionEnum;
import com.dorlalor.im.chat.message.constant.MsgTypeEnum;
import com.dorlalor.im.chat.message.model.DefaultImplMessage;
import com.dorlalor.im.chat.message.ttl.TtlManager;
import com.dorlalor.im.chat.recent.cache.DialogCache;
import com.dorlalor.im.chat.recent.state.ArchiveState;
import com.dorlalor.im.chat.recent.state.DialogsResult;
import com.dorlalor.im.chat.recent.state.SyncStates;
import com.dorlalor.im.chat.recent.sync.ServerSync;
import com.dorlalor.im.common.network.tcp.TcpClient;
import com.dorlalor.im.common.notice.NoticeManager;
import com.dorlalor.im.common.parse.TypeConverter;
import com.dorlalor.im.contact.ContactManager;
import com.dorlalor.im.contact.GroupManager;
import com.dorlalor.im.contact.model.ContactBean;
import com.dorlalor.im.main.AccountState;
import com.dorlalor.im.main.AppInitManager;
import com.dorlalor.im.setting.manager.SettingsManager;

import enigma.chat.ArchivedDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 只进行数据的准备
 */
public class ConversationManager {

    protected static final String TAG = "ConversationManager";

    /**
     * scheduleServerRefreshDelayed skips a refresh when the last server sync is less than this
     * many milliseconds old. For example, a sync 20 000 ms ago gives an interval of 20 000, which
     * is below 30 000, so no request is made. A sync 31 000 ms ago passes and
     * refreshDialogsFromServer runs.
     */
    private static final long SERVER_SYNC_INTERVAL_MS = 30 * 1000; // 30 seconds
    // only the first few server conversations go to ChatsUICenter directly, the rest are queued for preload
    private static final int MAX_DEFERRED_SYNC = 10;
    /**
     * loadLocalConversations notifies RecentStore once every this many newly inserted, valid,
     * non-archived rows; archived rows do not count. With 120 such rows, notifications fire at the
     * 50th and 100th row inside the loop, and the last 20 are flushed after the loop ends.
     */
    private static final int LOAD_BATCH_SIZE = 50;

    /**
     * Set by getInstance to a ServerSyncImpl built around this manager before the instance is
     * published. Every network request in this class goes through it, and its callbacks are mostly
     * re-posted onto the work handler before touching local state.
     */
    private ServerSync serverSync;
    /**
     * Reset to zero at the start of each server page in updateServerConversationsToLocal.
     * addServerConversation increments it for each new conversation with messages that it preloads
     * at once during a non-cycled sync. Once it reaches MAX_DEFERRED_SYNC, the rest of that page
     * goes through the preload queue instead.
     */
    protected int deferredSyncCount;


    /**
     * -- local conversation cache
     */
    protected LocalConversationMap conversationMap = new LocalConversationMap();

    /**
     * Receives every list notification from notifyChange, plus the batch-loaded, local-loaded,
     * net-synced and clear calls made during loading and reset.
     */
    protected RecentStore recentStore;

    /**
     * Set to true at the end of loadLocalConversations. While it is false, getConversation,
     * getConversationByTarget, getConversationList and the async lookups fall back to the database
     * on a map miss. Once it is true, a miss in the map is taken as final.
     */
    protected boolean localLoaded;

    /**
     * Wall-clock time of the last preload run by the queue chain. enqueuePreload subtracts the
     * time elapsed since then from the delay of an item that enters an empty queue, so a new chain
     * does not wait longer than needed after a quiet period.
     */
    private long lastPreloadTime;
    /**
     * Volatile so the double-checked locking in getInstance publishes the fully wired manager to
     * other threads.
     */
    private static volatile ConversationManager instance;
    /**
     * Set to true by loadLocalConversations once local rows are read. refreshDialogsFromServer
     * refuses to request server pages while it is false.
     */
    private boolean dialogsLoading;
    /**
     * Incremented for each archived valid row during the local load, then overwritten by
     * updateArchiveCount with the size of getArchivedConversations. hasArchived and
     * getArchiveCount read it without recounting.
     */
    private int archiveCount;
    /**
     * Written only by updateUnreadIfChanged and read by getUnreadTotal. It is volatile so a reader
     * on another thread sees the latest stored total.
     */
    private volatile int unreadTotal;

    /**
     * Queue of dialog id and delay pairs. The overridden add stores the item and then tries to
     * start a drain chain. The chain handles one item at a time on the work handler: it waits the
     * item's delay, preloads if the chat is still unloaded, then polls the next item. Only add
     * starts the chain. Inherited offer or put would store an item without starting it.
     */
    private BlockingQueue<Pair<String, Long/*delay*/>> preloadQueue = new LinkedBlockingQueue<Pair<String, Long>>() {
        // True while a chain of delayed preloads is running. It stops add from starting a second
        // chain, and it goes back to false when poll finds the queue empty.
        boolean isPreLading = false;

        @Override
        public boolean add(Pair<String, Long> stringIntegerPair) {
            boolean add = super.add(stringIntegerPair);
            // Runs after the element is stored, so the poll inside startPreLoad can see it. If a
            // chain is already running, this call does nothing and the item waits its turn.
            startPreLoad(false);
            return add;
        }

        // isContinue is true for calls made by the chain itself, letting it pass the isPreLading
        // guard. A call from add starts a chain only when none is running.
        private void startPreLoad(boolean isContinue) {
            if (!isPreLading || isContinue) {
                Pair<String, Long> poll = preloadQueue.poll();
                if (poll != null) {
                    LogUtils.debug(TAG, "  startPreLoad:" + poll.first + ",delay:" + poll.second);
                    isPreLading = true;
                    Conversation conversation = getValidConversation(poll.first);
                    // Ids that are no longer valid, or whose chat is already loaded, are skipped
                    // at once. The method recurses to the next item without any delay.
                    if (conversation == null || conversation.isChatLoaded()) {
                        startPreLoad(true);
                    } else {
                        // The pair's second value is the delay in milliseconds before this item's
                        // preload runs on the work handler.
                        ConversationUtils.getWorkHandler().postDelayed(new Tasks.ArgRunnable<Conversation>(conversation) {

                            @Override
                            protected void execute(Conversation conversation) {
                                // Checked again after the delay, because the chat may have been
                                // loaded by another path in the meantime.
                                if (conversation != null && !conversation.isChatLoaded()) {
                                    preloadConversation(conversation);
                                    // Stamped only when a preload really ran. Skipped items leave
                                    // the spacing reference unchanged.
                                    lastPreloadTime = System.currentTimeMillis();
                                }
                                // Continues the chain whether or not this item loaded anything, so
                                // the queue keeps draining until it is empty.
                                startPreLoad(true);
                            }
                        }, poll.second);
                    }
                } else {
                    // Clearing the flag here lets the next add start a new chain.
                    isPreLading = false;
                    LogUtils.debug(TAG, "  endPreLoad");
                }
            }
        }
    };

    private ConversationManager() {
        // Private, so only getInstance creates the manager. serverSync is attached right after
        // construction.
        recentStore = RecentStore.getInstance();
    }

    /**
     * 清除所有会话
     */
    private void resetConversations() {
        // Drops queued preloads, closes everything in ChatsUICenter and empties the map. The queue
        // clear is posted to the work handler rather than run inline.
        cancelPreload();
        ChatsUICenter.getInstance().clearAll();
        conversationMap.clear();
    }

    private ArrayList<Conversation> snapshotConversations() {
        // Copies the map's values into a new list, so callers can filter, sort or remove items
        // without touching the map itself.
        return new ArrayList<>(conversationMap.values());
    }

    public static ConversationManager getInstance() {
        // Double-checked locking on the class. The manager is wired to its ServerSyncImpl before
        // it is assigned to the volatile field, so another thread that sees a non-null instance
        // also sees its serverSync.
        if (instance == null) {
            synchronized (ConversationManager.class) {
                if (instance == null) {
                    ConversationManager manager = new ConversationManager();
                    ServerSyncImpl conversationMediatorNotify = new ServerSyncImpl(manager);
                    manager.setServerSync(conversationMediatorNotify);
                    instance = manager;

                    // Registered once, inside the creation block. Each draft edit is routed to
                    // updateDraft. Each removed draft record resets that dialog's draft to empty
                    // text with time 0.
                    DraftManager.getInstance().addDraftListener(new DraftManager.DraftListener() {
                        @Override
                        public void onDraftChanged(String dialogId, String text, long updateTime) {
                            instance.updateDraft(dialogId, text, updateTime);
                        }

                        @Override
                        public void onDraftsRemoved(Map<String, DraftRecord> durationChangeMap, long updateUserId) {
                            for (DraftRecord recentDraft : durationChangeMap.values()) {
                                instance.updateDraft(recentDraft.getDialogId(), "", 0);
                            }
                        }
                    });
                }
            }
        }
        return instance;
    }

    private ArrayList<Conversation> listValidConversations() {
        // Keeps valid conversations that want preloading and whose chat is not loaded yet. The
        // list is walked backwards so that remove(i) does not shift items that are still
        // unvisited.
        ArrayList<Conversation> conversations = snapshotConversations();
        for (int i = conversations.size() - 1; i >= 0; i--) {
            Conversation conversation = conversations.get(i);
            if ((!ConversationUtils.isValid(conversation) || !conversation.shouldPreload() || conversation.isChatLoaded())) {
                conversations.remove(i);
            }
        }
        return conversations;
    }

    private void preloadAllConversations() {
        // Candidates are sorted by ConversationUtils.sortConversations and queued with an 800 ms
        // delay each. Only an item entering an empty queue has its delay shortened, so after the
        // first one the items run roughly 800 ms apart.
        ArrayList<Conversation> conversations = listValidConversations();
        ConversationUtils.sortConversations(conversations);

        for (Conversation conversation : conversations) {
            enqueuePreload(conversation.getDialogId(), 800);
        }
    }

    /**
     * 刷新归档数量
     */
    private void updateArchiveCount() {
        // Recounts archived valid conversations from the map instead of adjusting the stored
        // value.
        int count = getArchivedConversations().size();
        LogUtils.debug("RecentConstant", "updateArchiveCount:" + count);
        archiveCount = count;
        //update folders
        RecentStore.getInstance().refreshFolders();
    }

    /**
     * 计算未读总数
     */
    private int countUnreadTotal() {
        // Adds up message counts of non-archived valid conversations. Muted ones count only when
        // the count-muted setting is on. For example, a muted conversation with 3 unread and an
        // unmuted one with 5 give 5 with the setting off and 8 with it on.
        int count = 0;
        for (Conversation conversation : getNonArchivedConversations()) {
            if (conversation != null && conversation.getUnreadCount() > 0) {
                if (SettingsManager.getInstance().isCountMutedUnread() || !conversation.isMuted()) {
                    count += conversation.getUnreadCount();
                }
            }
        }
        return count;
    }

    private int countUnreadDialogs() {
        // Counts conversations rather than messages. With the same muted 3 and unmuted 5, the
        // result is 1 with the count-muted setting off and 2 with it on.
        List<Conversation> unreadConversations = getVisibleConversations(!SettingsManager.getInstance().isCountMutedUnread());
        return unreadConversations.size();
    }

    /**
     * Merges a server conversation into the existing local one and returns the updated local one.
     */
    private Conversation mergeExistingConversation(Conversation serverConversation) {
        // All change flags are computed before syncServerDataToLocal, because that call writes the
        // server fields onto this same local object. Comparing afterwards would always find the
        // two sides equal. The method is called only when onServerSync found a local entry, so
        // localConversation is not null here.
        Conversation localConversation = getConversation(serverConversation.getDialogId());
        boolean isValidLocal = ConversationUtils.isValid(localConversation);
        boolean isStayTop = ConversationUtils.isTopChanged(serverConversation, localConversation);
        boolean isMute = ConversationUtils.isMuteChanged(serverConversation, localConversation);

        boolean aitFlagChange = localConversation.hasAitFlag() != serverConversation.hasAitFlag();
        boolean blockedChange = localConversation.isBlocked() != serverConversation.isBlocked();
        boolean temporaryChange = localConversation.isTemporary() != serverConversation.isTemporary();

        // Unread Ait indices are captured before the merge and again after it, since the merge
        // rewrites the Ait state of the same object.
        List<Integer> localAitIndex = getUnreadAitList(localConversation.getDialogId());

        Conversation resultConversation = syncServerDataToLocal(serverConversation);
        List<Integer> serverAitIndex = getUnreadAitList(resultConversation.getDialogId());
        boolean isAtChanged = !ConversationUtils.isSameList(localAitIndex, serverAitIndex);

        // Removal branch: the merged conversation is not displayable, and either the server marks
        // it deleted or its last message id is not ahead of the server's.
        if (!ConversationUtils.isDisplayable(resultConversation)
                && (serverConversation.isDeleted() || resultConversation.getLastMessageId() <= serverConversation.getLastMessageId())) {
            // Removal, the type 1 notification and the other-device event happen only when the
            // local entry counted before: it was valid, was deleted, had a message, or the merged
            // object has a draft.
            if (isValidLocal || localConversation.isDeleted() || ConversationUtils.hasMessage(localConversation) || ConversationUtils.hasDraft(resultConversation)) {
                removeFromLocal(resultConversation);
                notifyChange(resultConversation, 1);
                AppUtils.postEvent(resultConversation.getDialogId(), "K_CONVERSATION_OTHER_DEVICE_REMOVE", TAG);
            }
        } else if (isStayTop || isAtChanged) {
            if (resultConversation.isVisibleInList()) {
                notifyChange(resultConversation, 0);
                addConversation(resultConversation);
            } else {
                notifyChange(resultConversation, 11);
            }
        }

        // Flag changes on a non-deleted conversation refresh its summary. One with neither message
        // nor draft has its content and time cleared (type 9). Otherwise the message status is
        // forced to 3 (type 3) when it is not already 3 and needsStatusRefresh agrees. In both
        // cases it is re-cached and preloaded.
        if ((isMute || aitFlagChange || temporaryChange || blockedChange || isAtChanged) && !resultConversation.isDeleted()) {
            if (!ConversationUtils.hasMessage(resultConversation) && !ConversationUtils.hasDraft(resultConversation)) {
                resultConversation.setContent("");
                resultConversation.setMessageTime(0L);
                notifyChange(resultConversation, 9);
            } else if (resultConversation.getMessageStatus() != 3 && ConversationUtils.needsStatusRefresh(resultConversation)) {
                resultConversation.setMessageStatus(3);
                notifyChange(resultConversation, 3);
            }
            cacheAndPreload(resultConversation);

            // The temporary and blocked changes both go through notifyFlagChanged with only the
            // new boolean, so listeners cannot tell the two apart from the arguments.
            if (aitFlagChange) {
                ConversationUtils.notifyAitChanged(resultConversation.getDialogId(), resultConversation.hasAitFlag());
            }
            if (temporaryChange) {
                ConversationUtils.notifyFlagChanged(resultConversation.getDialogId(), resultConversation.isTemporary());
            }
            if (blockedChange) {
                ConversationUtils.notifyFlagChanged(resultConversation.getDialogId(), resultConversation.isBlocked());
            }
        }

        // The server draft record is restored into DraftManager when the conversation is not a
        // placeholder and has local draft text, or when the record is newer than the local draft
        // time. For example, a local draft time of 100 and a record update time of 150 restore it.
        if (resultConversation.getDraftRecord() != null && ((!resultConversation.isPlaceholder() && !TextUtils.isEmpty(resultConversation.getDraftText())) || (resultConversation.getDraftTime() < resultConversation.getDraftRecord().getUpdateTime()))) {
            DraftManager.getInstance().restore(resultConversation.getDraftRecord());
        }

        return resultConversation;
    }

    private void refreshArchivedState() {
        // Runs only when a server merge has set the archive state dirty. The flag is cleared
        // first, then each conversation's archived flag is reapplied from SyncStates. Changed ones
        // are saved and notified, and the archive count is refreshed.
        if (SyncStates.archives().isDirty()) {
            SyncStates.archives().setDirty(false);
            final List<Conversation> list = getConversationList();
            List<Conversation> changeList = new ArrayList<>();
            for (Conversation recent : list) {
                if (applyArchiveState(recent, SyncStates.archives().isArchived(recent.getDialogId()))) {
                    changeList.add(recent);
                }
            }

            onArchiveStatesChanged(changeList, true);
            updateArchiveCount();
        }
    }

    public void loadLocalConversations(Callbacks.Action callback) {
        // Everything below runs on the work handler, so it is ordered with the other map writes
        // posted there. The callback also runs on that thread, not on the UI thread.
        ConversationUtils.getWorkHandler().post(() -> {

            // DialogCache is emptied before any row is read.
            DialogCache.getInstance().clear();
            Cursor cursor = ConversationUtils.queryConversationCursor();
            int batchCount = 0;
            if (cursor != null) {
                try {
                    ConversationDao dao = DatabaseHelper.getSession(DatabaseHelper.DBCategory.conversation.name()).getConversationDao();
                    while (cursor.moveToNext()) {
                        Conversation conversation = dao.readEntity(cursor, 0);
                        // Ids already in the map, for example inserted by a server merge or by
                        // loadFromDatabase before the load started, keep their in-memory object.
                        // The database row is then dropped.
                        if (!conversationMap.containsKey(conversation.getDialogId())) {
                            conversationMap.put(conversation.getDialogId(), conversation);
                            if (ConversationUtils.isValid(conversation)) {
                                if (conversation.isArchived()) {
                                    // This running count shows archived rows early.
                                    // updateArchiveCount later replaces it with an exact recount.
                                    archiveCount++;
                                } else {
                                    batchCount++;
                                }
                            }
                        }
                        // notify the list once per loaded batch
                        if (batchCount >= LOAD_BATCH_SIZE) {
                            setDialogsLoading(true);
                            recentStore.notifyBatchLoaded();
                            updateArchiveCount();
                            batchCount = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Closed in finally so that a failure while reading rows does not leave
                        // the cursor open. Exceptions are only printed, and whatever was read so
                        // far stays in the map.
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Set again after the loop, so a database with fewer than LOAD_BATCH_SIZE rows, or
            // none, still allows server refreshes.
            setDialogsLoading(true);
            // Flushes the last partial batch. When the row count is an exact multiple of
            // LOAD_BATCH_SIZE, the loop has already notified and batchCount is 0 here.
            if (batchCount > 0) {
                setDialogsLoading(true);
                recentStore.notifyBatchLoaded();
            }
            updateArchiveCount();

            // localLoaded becomes true only after RecentStore is told, the server refresh is
            // scheduled and the LOAD_LOCAL_FINISH event is posted. Until then, lookups still
            // consult the database on a map miss.
            recentStore.onLocalLoaded();
            scheduleServerRefresh();

            AppUtils.postEvent("", "LOAD_LOCAL_FINISH", TAG);

            localLoaded = true;
            if (callback != null) {
                callback.call();
            }
            LogUtils.debug(TAG, "loadLocalConversation size:" + conversationMap.size());
        });
    }

    /**
     * 获取有未读消息的会话
     *
     * @param excludeSilentUnread 是否排除免打扰
     */
    public ArrayList<Conversation> getVisibleConversations(boolean excludeSilentUnread) {
        // Returns non-archived valid conversations with an unread count above zero. When
        // excludeSilentUnread is true, muted ones are left out.
        ArrayList<Conversation> recentList = new ArrayList<>();
        for (Conversation recent : getNonArchivedConversations()) {
            if (recent != null && recent.getUnreadCount() > 0 && (!excludeSilentUnread || !recent.isMuted())) {
                recentList.add(recent);
            }
        }
        return recentList;
    }

    /**
     * 获取归档的数量
     */
    public int getArchiveCount() {
        return archiveCount;
    }

    /**
     * Handled on the work handler and ignored when logged out. The pushed conversation is
     * preprocessed, merged through onServerSync as a non-cycled sync, and the merged result is
     * saved.
     */
    protected void onPushConversation(Conversation serverConversation) {
        LogUtils.debug(TAG, "on PushEventObserver conversation:" + serverConversation);
        ConversationUtils.getWorkHandler().post(() -> {
            if (AccountState.isLoggedIn()) {
                ConversationUtils.preprocess(Arrays.asList(serverConversation));
                ConversationUtils.save(onServerSync(serverConversation, false));
            }
        });
    }

    public final ArrayList<Conversation> getSortedConversations() {
        // Keeps valid one-to-one conversations with a positive interaction count, filling missing
        // names through getConversationName, which may save. The list is then sorted by out count,
        // highest first: out counts 3 and 7 come out as 7, 3.
        ArrayList<Conversation> conversations = snapshotConversations();
        for (int i = conversations.size() - 1; i >= 0; i--) {
            Conversation conversation = conversations.get(i);
            if (ConversationUtils.isValid(conversation) && conversation.getInteractionCount() > 0 && !conversation.isGroup()) {
                getConversationName(conversation);
            } else {
                conversations.remove(i);
            }
        }

        Collections.sort(conversations, (left, right) -> (int) (right.getOutCount() - left.getOutCount()));

        return conversations;
    }

    public ArrayList<Conversation> getNonArchivedConversations() {
        // Both the validity test and the archived flag are applied to a copy, so the map is not
        // changed.
        ArrayList<Conversation> conversations = snapshotConversations();
        for (int i = conversations.size() - 1; i >= 0; i--) {
            Conversation conversation = conversations.get(i);
            if (!ConversationUtils.isValid(conversation) || conversation.isArchived()) {
                conversations.remove(i);
            }
        }
        return conversations;
    }

    public int getUnreadTotal() {
        return unreadTotal;
    }

    /**
     * 是否有归档的对话
     */
    public boolean hasArchived() {
        return archiveCount > 0;
    }

    public boolean isDialogsLoading() {
        return dialogsLoading;
    }

    public boolean isLocalLoaded() {
        return localLoaded;
    }

    public void preloadAllAsync() {
        // Posted so that the map scan and queueing run on the same handler as every other preload
        // step.
        ConversationUtils.getWorkHandler().post(this::preloadAllConversations);
    }

    /**
     * 刷新会话
     */
    protected void refreshDialogsFromServer() {
        // Four conditions must all hold: logged in, local rows loaded (dialogsLoading), app
        // initialised and the TCP client connected. Otherwise only a debug line records which one
        // failed. The request runs through SyncStates.runSerial.
        boolean connected = TcpClient.getInstance().getConnectState() == TcpClient.ConnectState.connected;
        if (AccountState.isLoggedIn() && isDialogsLoading() && AppInitManager.getInstance().isInitialized() && connected) {
            SyncStates.runSerial(() -> serverSync.refreshLatestDialogs());
        } else {
            LogUtils.debug(TAG, "refreshDialogsFromServer cancel " + AccountState.isLoggedIn() + "|" + isDialogsLoading() + "|" + AppInitManager.getInstance().isInitialized() + "|" + connected);
        }
    }

    public void scheduleServerRefresh() {
        // A zero delay still goes through the 30 s throttle in scheduleServerRefreshDelayed.
        scheduleServerRefreshDelayed(0L);
    }

    protected void stopServerSync() {
        serverSync.stop();
    }

    public void clearAllConversations() {
        // Runs on the work handler. It empties memory and the store, then resets every piece of
        // sync bookkeeping. Setting the last sync time to 0 makes the next scheduled refresh pass
        // the interval check, since now minus 0 is far above 30 000 ms.
        ConversationUtils.getWorkHandler().post(() -> {
            resetConversations();

            recentStore.clear();

            ConversationUtils.saveSyncTime(-1L);
            SyncStates.resetAll();
            serverSync.setLastSyncTime(0L);
            SettingsManager.getInstance().setFirstNetSyncDone(false);
        });
    }

    /**
     * @return 未读数发生变化时返回true
     */
    public boolean updateUnreadIfChanged() {
        // The unread-by-messages setting chooses between the message sum and the conversation
        // count. The result is stored only when it differs: a stored 4 and a computed 4 return
        // false and leave the field alone.
        int total;
        if (SettingsManager.getInstance().isUnreadCountByMessages()) {
            total = countUnreadTotal();
        } else {
            total = countUnreadDialogs();
        }
        if (total != unreadTotal) {
            unreadTotal = total;
            return true;
        } else {
            return false;
        }
    }

    public void readAitMessage(String dialogId, int msgId, final Callbacks.Callback<Boolean> callback) {
        // sync records whether the caller was on the main thread, so deliverResult can post the
        // answer back there. The marking itself runs on the work handler, and the conversation is
        // saved only when something changed. The list gets type 11 only when no unread Ait
        // remains.
        final boolean sync = AppUtils.isMainThread();
        ConversationUtils.getWorkHandler().post(() -> {
            boolean success = false;
            Conversation temp = getConversation(dialogId);
            if (temp != null) {
                success = markAitRead(temp, msgId);
                if (success) {
                    ConversationUtils.save(temp);
                    if (!hasUnreadAit(dialogId)) {
                        notifyChange(temp, 11);
                    }
                }
            }
            final boolean removeSuccess = success;
            deliverResult(sync, callback, removeSuccess);
        });
    }

    public void setDialogsLoading(boolean loading) {
        dialogsLoading = loading;
    }

    /**
     * Returns early when logged out. Chat loading starts when ChatsUICenter has no config for the
     * dialog or the conversation says its chat is not loaded. A conversation without a positive
     * last message id uses load, otherwise loadAround is anchored at that id. The config is then
     * updated in every logged-in case.
     */
    protected void preloadConversation(Conversation serverConversation) {
        if (!AccountState.isLoggedIn()) {
            return;
        }
        ChatsUICenter centerUI = ChatsUICenter.getInstance();
        Object existedConfig = centerUI.getConfig(serverConversation.getDialogId());
        if (existedConfig == null || !serverConversation.isChatLoaded()) {
            LogUtils.debug(TAG, "  option preLoad:" + serverConversation.toString());
            if (serverConversation.getLastMessageId() <= 0) {
                centerUI.load(new com.dorlalor.im.chat.chatwindow.beans.ConversationConfig(serverConversation));
            } else {
                centerUI.loadAround(new com.dorlalor.im.chat.chatwindow.beans.ConversationConfig(serverConversation), serverConversation.getLastMessageId());
            }
        }
        LogUtils.debug(TAG, "  option updateChatConfig:" + serverConversation.toString());
        centerUI.updateConfig(new com.dorlalor.im.chat.chatwindow.beans.ConversationConfig(serverConversation));
    }

    protected void cacheAndPreload(Conversation serverConversation) {
        // Does nothing when logged out. Otherwise the object replaces any map entry with the same
        // id before it is preloaded, so later lookups return this instance.
        if (!AccountState.isLoggedIn()) {
            return;
        }
        conversationMap.put(serverConversation.getDialogId(), serverConversation);
        preloadConversation(serverConversation);
    }

    public List<Integer> getUnreadAitList(String dialogId) {
        // Collects the keys whose state is false, sorted ascending. For example, states {9: false,
        // 4: true, 2: false} give [2, 9]. An unknown dialog gives an empty list.
        List<Integer> list = new ArrayList<>();
        Conversation temp = getConversation(dialogId);
        if (temp != null) {
            Map<Integer, Boolean> map = temp.getAitStates();
            Set<Integer> privateSet = map.keySet();
            for (Integer i : privateSet) {
                Boolean b = map.get(i);
                if (b != null && !b) {
                    list.add(i);
                }
            }
        }
        Collections.sort(list, (integer, t1) -> integer - t1);

        LogUtils.debug(TAG, "getUnreadAitList:" + dialogId + "|" + list);
        return list;
    }

    public ArrayList<Conversation> getAllConversations() {
        // Same copy-and-filter pattern as the other list getters, with validity as the only test.
        ArrayList<Conversation> conversations = snapshotConversations();
        for (int i = conversations.size() - 1; i >= 0; i--) {
            Conversation conversation = conversations.get(i);
            if (!ConversationUtils.isValid(conversation)) {
                conversations.remove(i);
            }
        }
        return conversations;
    }

    protected void removeConversation(Conversation serverConversation) {
        // Null-safe. Beyond removeFromLocal, it also drops the DialogCache entry, notifies the
        // list with type 1 and saves the removed conversation.
        if (serverConversation == null) {
            return;
        }
        removeFromLocal(serverConversation);
        DialogCache.getInstance().remove(serverConversation.getDialogId());
        notifyChange(serverConversation, 1);
        ConversationUtils.save(serverConversation);
    }

    /**
     * Returns the parameter itself when there is no local conversation, otherwise the updated local one.
     */
    protected Conversation syncServerDataToLocal(Conversation serverConversation) {
        // When there is no local entry, the server object itself becomes local. Its last read id
        // is taken from the server value and every Ait id starts as unread (false). Otherwise the
        // server fields are copied onto the existing object, which is then returned.
        Conversation resultConversation = getConversation(serverConversation.getDialogId());
        if (resultConversation == null) {
            serverConversation.setLastReadId(serverConversation.getServerLastReadId());
            for (Integer imAtMessageColumn : serverConversation.getAitIds()) {
                serverConversation.getAitStates().put(imAtMessageColumn, false);
            }
            resultConversation = serverConversation;
        } else {
            resultConversation.setSortKey(serverConversation.getSortKey());
            resultConversation.setType(serverConversation.getType());
            resultConversation.setTargetType(serverConversation.getTargetType());

            // Compared before the copy, so onClearedIdChanged fires only on a real change of the
            // cleared message id.
            boolean clearedIdChange = resultConversation.getClearedMessageId() != serverConversation.getClearedMessageId();
            resultConversation.setLastMessageId(serverConversation.getLastMessageId());
            if (clearedIdChange) {
                ConversationUtils.onClearedIdChanged(resultConversation.getDialogId(), serverConversation.getClearedMessageId());
            }
            resultConversation.setClearedMessageId(serverConversation.getClearedMessageId());
            // Read positions move forward only. When the server is ahead, TtlManager.handleRange
            // gets the gap first. For example, local 10 and server 14 hand over 11 to 14, and then
            // the local id becomes 14. The read-out id below follows the same rule, with true as
            // the first boolean.
            if (resultConversation.getLastReadId() < serverConversation.getServerLastReadId()) {
                TtlManager.getInstance().handleRange(resultConversation.getDialogId(), resultConversation.getLastReadId() + 1, serverConversation.getServerLastReadId(), TcpClient.getInstance().getSession(), false, false);
                resultConversation.setLastReadId(serverConversation.getServerLastReadId());
            }
            if (resultConversation.getReadOutId() < serverConversation.getServerReadOutId()) {
                TtlManager.getInstance().handleRange(resultConversation.getDialogId(), resultConversation.getReadOutId() + 1, serverConversation.getServerReadOutId(), TcpClient.getInstance().getSession(), true, false);
                resultConversation.setReadOutId(serverConversation.getServerReadOutId());
            }
            resultConversation.setDeleted(serverConversation.isDeleted());
            resultConversation.setMessageTime(serverConversation.getServerMessageTime());
            resultConversation.setUnreadCount(serverConversation.getServerUnreadCount());
            resultConversation.setMarkedUnread(serverConversation.getMarkedUnread());
            resultConversation.setVisibleInList(serverConversation.isVisibleInList());
            resultConversation.setAitFlag(serverConversation.getAitFlagValue());
            resultConversation.setTargetId(serverConversation.getTargetId());

            // Compared before overwriting, so mute listeners are told only when the flag really
            // changed.
            boolean isNoticed = resultConversation.getMuteFlag() != serverConversation.getMuteFlag();
            resultConversation.setMuteFlag(serverConversation.getMuteFlag());
            if (isNoticed) {
                ConversationUtils.notifyMuteChanged(resultConversation.getDialogId(), resultConversation.isMuted());
            }

            resultConversation.setDraftRecord(serverConversation.getDraftRecord());
            // readOutId is then set to the server's sent read id without the forward-only check,
            // so this value is the one that remains.
            resultConversation.setReadOutId(serverConversation.getSentReadId());
            resultConversation.setAitMap(serverConversation.getAitMap());
            resultConversation.setVersion(serverConversation.getVersion());
            resultConversation.setBlocked(serverConversation.isBlocked());

            // Existing Ait states are merged with the server's id list here, instead of being
            // reset as in the new-conversation branch.
            ConversationUtils.mergeAitIds(resultConversation, serverConversation.getAitIds());
        }

        // Derived fields are filled for both branches, after all copied values are in place.
        ConversationUtils.fillDerivedFields(resultConversation);

        // Remark, label and extra text follow the server. Absent extras set all three to empty
        // strings.
        Conversation.ServerExtras extras = serverConversation.getServerExtras();
        if (extras != null) {
            resultConversation.setRemarkText(extras.remark);
            resultConversation.setLabelText(extras.label);
            resultConversation.setExtraText(extras.extra);
        } else {
            resultConversation.setRemarkText("");
            resultConversation.setLabelText("");
            resultConversation.setExtraText("");
        }
        LogUtils.debug(TAG, "  syncServerData2Local :" + resultConversation);
        return resultConversation;
    }

    protected ArrayList<ShowConversation> getShowConversations(boolean archive) {
        // Archived items are wrapped with the true flag and the rest with the default constructor.
        // Both lists are then ordered by sortShowItems.
        ArrayList<ShowConversation> conversationList = new ArrayList<>();
        if (archive) {
            List<Conversation> listArchived = getArchivedConversations();
            for (Conversation conversation : listArchived) {
                ShowConversation config = new ShowConversation(true);
                config.setConversation(conversation);
                conversationList.add(config);
            }
        } else {
            List<Conversation> listAll = getNonArchivedConversations();
            for (Conversation conversation : listAll) {
                ShowConversation config = new ShowConversation();
                config.setConversation(conversation);
                conversationList.add(config);
            }
        }

        ConversationUtils.sortShowItems(conversationList);

        LogUtils.debug(TAG, "getShowConversations isArchive:" + archive + ",size:" + conversationList.size());
        return conversationList;
    }

    public boolean isMuted(String dialogId) {
        // An unknown dialog counts as not muted.
        Conversation recent = getConversation(dialogId);
        return recent != null && recent.isMuted();
    }

    public void setServerSync(ServerSync serverSync) {
        this.serverSync = serverSync;
    }

    public ArrayList<Conversation> getArchivedConversations() {
        // Mirror of getNonArchivedConversations: keeps valid conversations that are archived.
        ArrayList<Conversation> conversations = snapshotConversations();
        for (int i = conversations.size() - 1; i >= 0; i--) {
            Conversation conversation = conversations.get(i);
            if (!ConversationUtils.isValid(conversation) || !conversation.isArchived()) {
                conversations.remove(i);
            }
        }
        return conversations;
    }

    protected void onArchivedPushEvent(Map<String, Boolean> dialogIds, int serverStatus) {
        // Ignored when logged out. Status 1 archives every conversation and 2 unarchives every
        // one, neither syncing back to the server. Status 0 applies the per-dialog map, and any
        // other value does nothing.
        if (!AccountState.isLoggedIn()) {
            return;
        }

        LogUtils.debug(TAG, "onArchivedPushEvent :" + dialogIds + ",action:" + serverStatus);
        if (serverStatus == 1) {
            applyArchiveAll(true, false, null);
        } else if (serverStatus == 2) {
            applyArchiveAll(false, false, null);
        } else if (serverStatus == 0) {
            applyArchivePush(dialogIds);
        }

    }

    public void fetchConversationFromServer(String dialogId, final Callbacks.Callback<Conversation> callback) {
        serverSync.fetchConversation(dialogId, callback);
    }

    protected void removeFromLocal(Conversation conversation) {
        // Marks the conversation removed, releases its chat, removes its draft without the false
        // flag's path, cancels its notifications and deletes its row. Dialog data in ChatsUICenter
        // is cleared only for deleted conversations. It does not notify the list, so callers send
        // the type 1 change themselves.
        LogUtils.debug(TAG, "  option remove:" + conversation.toString());
        ConversationUtils.markRemoved(conversation);
        Object chatEntry = ChatsUICenter.getInstance().getConfig(conversation.getDialogId());
        ChatsUICenter.getInstance().releaseChat(chatEntry);
        DraftManager.getInstance().remove(conversation.getDialogId(), false);
        if (conversation.isDeleted()) {
            ChatsUICenter.getInstance().clearDialog(conversation.getDialogId());
        }
        NoticeManager.getInstance().cancel(conversation.getDialogId());
        ConversationUtils.deleteFromDatabase(conversation.getDialogId());
        updateArchiveCount();
    }

    private Conversation loadFromDatabase(String conversationUUID) {
        // The query runs on the caller's thread and its result is returned at once. Insertion into
        // the map is posted to the work handler and skipped if the id has appeared there in the
        // meantime.
        final Conversation temp = ConversationUtils.queryById(conversationUUID);
        ConversationUtils.getWorkHandler().post(() -> {
            if (temp != null) {
                if (!conversationMap.containsKey(conversationUUID)) {
                    conversationMap.put(conversationUUID, temp);
                }
            }
        });
        return temp;
    }

    public List<Conversation> getValidConversationList() {
        // Filters the list from getConversationList in place. Before the local load, that list
        // comes from the database.
        List<Conversation> list = getConversationList();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!ConversationUtils.isValid(list.get(i))) {
                list.remove(i);
            }
        }
        return list;
    }

    public void syncReadMarks(Callbacks.Action callback) {
        // Sends pending read marks with the unread flag false. On success, both the read-mark and
        // the read-position pending sets are cleared. On failure, only read marks are flagged as
        // failed. The callback runs on the work handler.
        serverSync.syncReadMarks(SyncStates.readMarks().getPending(), false, success -> ConversationUtils.getWorkHandler().post(() -> {
            if (success) {
                SyncStates.readMarks().clearPending();
                SyncStates.readPositions().clearPending();
            } else {
                SyncStates.readMarks().markSyncFailed();
            }
            Callbacks.call(callback);
        }));
    }

    public void saveConversation(String dialogId) {
        Conversation conversation = getConversation(dialogId);
        if (conversation != null) {
            ConversationUtils.save(conversation);
        }
    }

    public void syncUnreadMarks(Callbacks.Action callback) {
        // Same flow as syncReadMarks but with the unread flag true and only the unread-mark
        // pending set.
        serverSync.syncReadMarks(SyncStates.unreadMarks().getPending(), true, success -> ConversationUtils.getWorkHandler().post(() -> {
            if (success) {
                SyncStates.unreadMarks().clearPending();
            } else {
                SyncStates.unreadMarks().markSyncFailed();
            }
            Callbacks.call(callback);
        }));
    }

    protected Conversation onServerConversationChange(Conversation serverConversation) {
        // Server changes handled here count as cycled syncs, so a new conversation with messages
        // is preloaded at once instead of going through the deferred limit.
        LogUtils.debug(TAG, "  onServerConversationChange :" + serverConversation);
        ConversationUtils.preprocess(Arrays.asList(serverConversation));
        return onServerSync(serverConversation, true);
    }

    public void readAllAitMessages(String dialogId, Callbacks.Callback<Boolean> callback) {
        // The callback gets no answer when the dialog is unknown.
        getConversationAsync(dialogId, temp -> {
            if (temp != null) {
                readAitMessages(dialogId, getUnreadAitList(dialogId), callback);
            }
        });
    }

    private Conversation getCachedConversation(long dialogId, boolean hasAit) {
        // Only the map is consulted. Callers pass a target id and a group flag here.
        return conversationMap.getConversation(dialogId, hasAit);
    }

    public void updateClearedMessageId(String dialogId, long minId) {
        // Written and saved without comparing to the current value.
        getConversationAsync(dialogId, new Callbacks.HolderCallback<Long, Conversation>(minId) {
            @Override
            public void onHeldResult(final Long minId, Conversation conversation) {
                if (conversation != null) {
                    conversation.setClearedMessageId(minId);
                    ConversationUtils.save(conversation);
                }
            }
        });
    }

    /**
     * @param dialogId nonnull
     * @return nullable
     */
    public Conversation getValidConversation(String dialogId) {
        // An empty id, an unknown id or an invalid conversation all give null.
        if (TextUtils.isEmpty(dialogId)) {
            return null;
        }

        Conversation conversation = getConversation(dialogId);
        if (!ConversationUtils.isValid(conversation)) {
            return null;
        }
        return conversation;
    }

    public boolean hasUnreadAit(String dialogId) {
        // Stops at the first key whose state is false. A conversation with no Ait states gives
        // false.
        Conversation temp = getConversation(dialogId);
        if (temp != null) {
            Map<Integer, Boolean> map = temp.getAitStates();
            Set<Integer> privateSet = map.keySet();
            for (Integer i : privateSet) {
                Boolean b = map.get(i);
                if (b != null && !b) { // 有一个没读的
                    return true;
                }
            }
        }
        return false;
    }

    public void preloadIfNeeded(Conversation conversation) {
        // Requires an unloaded chat and a message. Loading is always anchored around the last
        // message id and posted to the work handler.
        if (conversation != null && !conversation.isChatLoaded() && ConversationUtils.hasMessage(conversation)) {
            ConversationUtils.getWorkHandler().post(() -> ChatsUICenter.getInstance().loadAround(new ConversationConfig(conversation), conversation.getLastMessageId()));
        }
    }

    public void setDialogOption(String dialogId, int option, Callbacks.Callback<Boolean> callback) {
        // The local option changes only after the server accepts it. It is then set, notified with
        // type 11 and saved synchronously, and the save result is delivered on the UI thread. A
        // server failure or an unknown dialog delivers false.
        serverSync.updateDialogOption(dialogId, option, success -> {
            if (success) {
                ConversationUtils.getWorkHandler().post(() -> {
                    Conversation temp = getConversation(dialogId);
                    boolean saved;
                    if (temp != null) {
                        temp.setOption(option);
                        notifyChange(temp, 11);
                        saved = ConversationUtils.saveSync(temp);
                    } else {
                        saved = false;
                    }
                    final boolean result = saved;
                    AppUtils.runOnUiThread(() -> Callbacks.deliver(callback, result));
                });
            } else {
                AppUtils.runOnUiThread(() -> Callbacks.deliver(callback, false));
            }
        });
    }

    public void syncMuteStates(Callbacks.Action callback) {
        // Sends pending mutes. Success clears them and failure marks them as failed, both on the
        // work handler before the callback.
        serverSync.syncMuteStates(SyncStates.mutes().getPending(), success -> ConversationUtils.getWorkHandler().post(() -> {
            if (success) {
                SyncStates.mutes().clearPending();
            } else {
                SyncStates.mutes().markSyncFailed();
            }
            Callbacks.call(callback);
        }));
    }

    private boolean applyArchiveState(Conversation conversation, boolean archived) {
        // Null gives false. It returns true when the archive flag differs from the requested
        // value, and records that value in SyncStates. The archived field and the notification
        // cancel change only when isArchived also differs from it.
        if (conversation != null && conversation.getArchiveFlag() != archived) {
            SyncStates.archives().setArchived(conversation.getDialogId(), archived);
            if (conversation.isArchived() != archived) {
                conversation.setArchived(archived);
                NoticeManager.getInstance().cancel(conversation.getDialogId());
            }
            return true;
        }
        return false;
    }

    private void saveAndNotify(Conversation conversation, boolean notify) {
        // Saves on every call. The type 11 notification follows only when notify is set.
        ConversationUtils.save(conversation);
        if (notify) {
            notifyChange(conversation, 11);
        }
    }

    public void syncArchivesToServer(Callbacks.Action callback) {
        // When nothing is pending, the callback runs at once on the caller's thread with no
        // request. Otherwise the result is applied to the archive state on the work handler, and
        // the callback runs there.
        ArchiveState archiveState = SyncStates.archives();
        if (!archiveState.needsSync()) {
            Callbacks.call(callback);
            return;
        }
        serverSync.syncArchives(archiveState.getPendingArchived(), archiveState.getPendingUnarchived(), success -> {
            LogUtils.debug(TAG, "syncArchives2Server:" + archiveState.getPendingArchived() + "|" + archiveState.getPendingUnarchived() + ",success:" + success);
            ConversationUtils.getWorkHandler().post(() -> {
                if (success) {
                    archiveState.onSyncSuccess();
                } else {
                    archiveState.onSyncFailed();
                }
                Callbacks.call(callback);
            });
        });
    }

    public boolean isAitUnread(String dialogId, int msgId) {
        // True only when msgId is present and its state is false. A read, absent or null-valued id
        // gives false.
        Conversation temp = getConversation(dialogId);
        boolean unread = false;
        if (temp != null) {
            Map<Integer, Boolean> map = temp.getAitStates();
            if (map.containsKey(msgId)) {
                Boolean b = map.get(msgId);
                if (b != null && !b) {
                    unread = true;
                }
            }
        }
        return unread;
    }

    public String getConversationName(Conversation conversation) {
        // An empty name is filled from the name cache and saved. If the cache has nothing, the
        // stored name, possibly empty, is returned.
        if (TextUtils.isEmpty(conversation.getName())) {
            String name = ConversationUtils.getCachedName(conversation.isGroup(), conversation.getTargetId(), false);
            if (!TextUtils.isEmpty(name)) {
                conversation.setName(name);
                ConversationUtils.save(conversation);
            }
        }
        return conversation.getName();
    }

    public List<Conversation> getConversationList() {
        // Before the local load, reads every conversation from the database. After it, returns a
        // copy of the map's values.
        if (isLocalLoaded()) {
            return snapshotConversations();
        }
        return ConversationUtils.queryAll();
    }

    public void addUnreadAitMessageId(String dialogId, int msgId, final Callbacks.Callback<Boolean> callback) {
        // Adds msgId as unread only if it is not already present, so an id that was read stays
        // read. hasAit is sampled before the insert, so type 11 is sent only when this creates the
        // first unread Ait. Nothing is saved here.
        LogUtils.debug(TAG, "addUnreadAitMessageId:" + dialogId + "|" + msgId);
        final boolean sync = AppUtils.isMainThread();
        ConversationUtils.getWorkHandler().post(() -> {
            boolean success = false;
            Conversation temp = getConversation(dialogId);
            if (temp != null) {
                Map<Integer, Boolean> map = temp.getAitStates();
                boolean hasAit = hasUnreadAit(dialogId);
                if (!map.containsKey(msgId)) {
                    map.put(msgId, false);
                    success = true;
                    if (!hasAit) {
                        notifyChange(temp, 11);
                    }
                }
            }
            final boolean addSuccess = success;
            deliverResult(sync, callback, addSuccess);
        });
    }

    public Conversation getValidConversationByTarget(long targetId, boolean isGroup) {
        // Same lookup as getConversationByTarget, with invalid conversations mapped to null.
        Conversation temp = getConversationByTarget(targetId, isGroup);
        if (!ConversationUtils.isValid(temp)) {
            temp = null;
        }
        return temp;
    }

    private void refreshSenderNames(long senderId) {
        // For each valid conversation whose last message came from senderId and has content, the
        // sender name is resolved again. The conversation is saved and notified with type 2 only
        // when the new name is non-empty and different.
        for (Conversation conversation : getAllConversations()) {
            if (conversation.getSenderId() == senderId && !TextUtils.isEmpty(conversation.getContent()) && ConversationUtils.isValid(conversation)) {
                String newSenderName = SenderNameResolver.resolve(conversation.getDialogId(), String.valueOf(senderId));
                if (!TextUtils.isEmpty(newSenderName) && !newSenderName.equals(conversation.getSenderName())) {
                    conversation.setSenderName(newSenderName);
                    ConversationUtils.save(conversation);
                    notifyChange(conversation, 2);
                }
            }
        }
    }

    public void getValidConversationAsync(String dialogId, final Callbacks.Callback<Conversation> callback) {
        // An empty id answers null at once on the caller's thread. Otherwise the async lookup
        // decides the thread, and invalid conversations are answered as null.
        if (TextUtils.isEmpty(dialogId)) {
            callback.onResult(null);
            return;
        }
        getConversationAsync(dialogId, new Callbacks.HolderCallback<Callbacks.Callback<Conversation>, Conversation>(callback) {
            @Override
            public void onHeldResult(final Callbacks.Callback<Conversation> callback, Conversation newConversation) {
                if (!ConversationUtils.isValid(newConversation)) {
                    callback.onResult(null);
                } else {
                    callback.onResult(newConversation);
                }
            }
        });
    }

    /**
     * 返回的对象可能来自数据库，也可能来自远程服务器，如果为空，标识不存在。
     * 在主线程调用时直接返回null。
     *
     * @param conversationUUID nonnull
     */
    public Conversation getConversationBlocking(String conversationUUID) {
        // Returns null right away on the main thread. A background caller with a map or database
        // miss blocks until ServerSync answers. The single-item list carries the result out of the
        // lambda, and after an interrupt it may still be empty, giving null.
        if (AppUtils.isMainThread()) {
            return null;
        }

        Conversation conversation = getConversation(conversationUUID);
        if (conversation != null) {
            return conversation;
        }

        final CountDownLatch latch = new CountDownLatch(1);
        final List<Conversation> assignment = new ArrayList<>();
        serverSync.fetchConversation(conversationUUID, result -> {
            assignment.add(result);
            latch.countDown();
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return assignment.size() == 0 ? null : assignment.get(0);
    }

    private void updateMuteState(Conversation serverConv, boolean muted) {
        // No-op for null or an unchanged flag. Otherwise it sets the flag, re-caches and preloads,
        // tells mute listeners, notifies the list with type 5 and records the new state as pending
        // for syncMuteStates. It does not save.
        if (serverConv != null) {
            if (muted != serverConv.getMuteFlag()) {
                serverConv.setMuteFlag(muted);
                cacheAndPreload(serverConv);
                ConversationUtils.notifyMuteChanged(serverConv.getDialogId(), muted);
                notifyChange(serverConv, 5);
                SyncStates.mutes().put(serverConv.getDialogId(), Boolean.valueOf(muted));
            }

        }
    }

    private boolean markAitRead(Conversation temp, int msgId) {
        // Returns true when the id is present and unread, flipping it to read, or when it is
        // mapped to null, which leaves the map unchanged. An absent or already read id returns
        // false.
        LogUtils.debug(TAG, "readAitMessage:" + temp.getDialogId() + "|" + msgId);
        Map<Integer, Boolean> map = temp.getAitStates();
        if (map.size() == 0 || !map.containsKey(msgId)) {
            return false;
        }

        Boolean b = map.get(msgId);
        if (b == null) {
            return true;
        }
        if (!b) {
            map.put(msgId, true);
            return true;
        }
        return false;
    }

    public void readAitMessages(String dialogId, List<Integer> msgIds, final Callbacks.Callback<Boolean> callback) {
        // The main-thread flag is captured before posting, so deliverResult can send the answer
        // back to the UI thread.
        boolean sync = AppUtils.isMainThread();
        ConversationUtils.getWorkHandler().post(() -> {
            boolean success = markAitMessagesRead(dialogId, msgIds);
            deliverResult(sync, callback, success);
        });
    }

    private boolean markAitMessagesRead(String dialogId, List<Integer> msgIds) {
        // markAitRead is called first in the condition, so every id is processed even after an
        // earlier change. A null or empty id list returns false. One save and at most one type 11
        // notification follow.
        boolean isChange = false;
        if (msgIds == null || msgIds.size() == 0) {
            return isChange;
        }
        Conversation temp = getConversation(dialogId);
        if (temp != null) {
            for (int msgId : msgIds) {
                if (markAitRead(temp, msgId) || isChange) {
                    isChange = true;
                }
            }
            if (isChange) {
                ConversationUtils.save(temp);
                if (!hasUnreadAit(dialogId)) {
                    notifyChange(temp, 11);
                }
            }
        }
        return isChange;
    }

    private void enqueuePreload(String dialogId, long delayCount) {
        // Only an item entering an empty queue has its delay shortened by the time since the last
        // preload. With a delay of 800 and a preload 300 ms ago, it waits 500 ms; one 1 000 ms ago
        // gives 0. Later items keep their full delay.
        Conversation conversation = getValidConversation(dialogId);
        if (conversation != null && !conversation.isChatLoaded()) {
            if (preloadQueue.size() <= 0) {
                // 第一个元素
                delayCount = delayCount - (System.currentTimeMillis() - lastPreloadTime);
                delayCount = delayCount > 0 ? delayCount : 0;
            }
            preloadQueue.add(new Pair<>(conversation.getDialogId(), delayCount));
        }
    }

    public void removeConversationByTarget(long targetId) {
        // Looks up a one-to-one conversation, closes its open chat and removes it. Sender names
        // are then refreshed in the remaining conversations whose last message came from that
        // target.
        getConversationByTargetAsync(targetId, false, temp -> {
            if (temp != null) {
                Object chatConfig = ChatsUICenter.getInstance().getConfig(temp.getDialogId());
                ChatsUICenter.getInstance().closeChat(chatConfig);
                removeConversation(temp);
                refreshSenderNames(targetId);
            }
        });
    }

    public final ArrayList<Conversation> getSelectableConversations(boolean excludeGroups) {
        // Drops archived conversations, the one whose target is the current user and, when asked,
        // groups. The rest are sorted with the shared conversation order.
        ArrayList<Conversation> conversations = getAllConversations();
        for (int i = conversations.size() - 1; i >= 0; i--) {
            Conversation conversation = conversations.get(i);
            if (conversation.isArchived() || conversation.getTargetId() == AccountState.getUserId() || excludeGroups && conversation.isGroup()) {
                conversations.remove(i);
            }
        }
        ConversationUtils.sortConversations(conversations);
        return conversations;
    }

    public void updateLastReadId(String dialogId, long lastReadId) {
        // Written and saved without a forward-only check, unlike the merge and
        // updateLastReadMessageId.
        getConversationAsync(dialogId, new Callbacks.HolderCallback<Long, Conversation>(lastReadId) {
            @Override
            public void onHeldResult(final Long lastReadId, Conversation conversation) {
                if (conversation != null) {
                    conversation.setLastReadId(lastReadId);
                    ConversationUtils.save(conversation);
                }
            }
        });
    }


    public void refreshGroupNameLater(Conversation conversation) {
        // After 500 ms on the work handler, the name cache is read with its last argument set to
        // true. A non-empty, different name is saved without notification inside
        // updateConversationName, and then notified with type 2 here.
        ConversationUtils.getWorkHandler().postDelayed(new Tasks.ArgRunnable<Conversation>(conversation) {

            @Override
            protected void execute(Conversation conversation) {
                String groupName = ConversationUtils.getCachedName(conversation.isGroup(), conversation.getTargetId(), true);
                if (!TextUtils.isEmpty(groupName) && !TextUtils.equals(conversation.getName(), groupName)) {
                    updateConversationName(conversation, groupName, false);
                    notifyChange(conversation, 2);
                }
            }
        }, 500);
    }

    public final void loadConversationWithContact(long targetId, final boolean isGroup, final Callbacks.Callback<Conversation> callback1) {
        // Nothing is delivered when no conversation exists for the target. A user type other than
        // -1 is taken as known and delivered at once. For one-to-one chats, the contact's name,
        // user type and certified flag are copied and saved first. The answer goes to the UI
        // thread when the caller was on the main thread.
        final boolean sync = AppUtils.isMainThread();
        final Conversation conversation = getInstance().getConversationByTarget(targetId, isGroup);
        if (conversation == null) {
            return;
        }
        if (-1 != conversation.getUserType()) {
            Callbacks.deliver(callback1, conversation);
            return;
        }
        if (!isGroup) {
            ContactManager.getInstance().getContact(AccountState.getUserId(), targetId, null, false, true, new ContactManager.ContactCallback() {

                @Override
                public void onSuccess(ContactBean contactBean, Object t) {
                    if (contactBean != null && conversation != null) {
                        conversation.setName(contactBean.getDisplayName());
                        conversation.setUserType(contactBean.getUserType());
                        conversation.setCertified((contactBean.isCertified()) ? 1 : 0);
                        ConversationUtils.save(conversation);
                        if (sync) {
                            AppUtils.runOnUiThread(() -> Callbacks.deliver(callback1, conversation));
                        } else {
                            Callbacks.deliver(callback1, conversation);
                        }
                    }
                }

                @Override
                public void onFail(String teamId) {
                    if (sync) {
                        AppUtils.runOnUiThread(() -> Callbacks.deliver(callback1, conversation));
                    } else {
                        Callbacks.deliver(callback1, conversation);
                    }
                }
            });
        } else {
            Callbacks.deliver(callback1, conversation);
        }
    }

    protected void updateAitFlag(long targetId, boolean ait) {
        // Only one-to-one conversations are looked up. On a real change it saves, notifies with
        // type 6, re-caches and preloads, and then tells Ait listeners.
        Conversation temp = getConversationByTarget(targetId, false);
        if (temp != null && temp.hasAitFlag() != ait) {
            temp.setAitFlag(ait);
            ConversationUtils.save(temp);
            notifyChange(temp, 6);
            cacheAndPreload(temp);

            ConversationUtils.notifyAitChanged(temp.getDialogId(), temp.hasAitFlag());
        }
    }

    private void deliverResult(boolean sync, final Callbacks.Callback<Boolean> callback, final boolean result) {
        // A null callback is ignored. When sync is true the caller was on the main thread, so the
        // result is posted there. Otherwise Callbacks.deliver handles it.
        if (callback == null) {
            return;
        }
        if (sync) {
            AppUtils.runOnUiThread(() -> callback.onResult(result));
        } else {
            Callbacks.deliver(callback, result);
        }
    }

    public void onSyncError(int status, int type) {
        // Any status at or below 2144 resets the stored sync time to -1. Higher statuses leave it
        // unchanged.
        if (status <= 2144) {
            ConversationUtils.saveSyncTime(-1L);
        }
    }

    public boolean hasVisibleConversation() {
        // True when any conversation in getConversationList is neither deleted nor archived.
        // Validity is not checked here.
        List<Conversation> conversationList = getConversationList();
        for (Conversation conversation : conversationList) {
            if (!conversation.isDeleted() && !conversation.isArchived()) {
                return true;
            }
        }
        return false;
    }

    public void updateLastAck(String dialogId, long messageId, long serverTime) {
        // Keeps the highest ack id, and for the same id takes only a later server time. With a
        // stored (5, 100): (6, 90) replaces both values, (5, 120) updates the time only, and (4,
        // 200) is ignored. Memory only, not saved.
        Conversation conversation = getConversation(dialogId);
        if (conversation != null) {
            if (messageId > conversation.getLastAckId()) {
                conversation.setLastAckId(messageId);
                conversation.setLastAckTime(serverTime);
            } else if (messageId == conversation.getLastAckId() && serverTime > conversation.getLastAckTime()) {
                conversation.setLastAckTime(serverTime);
            }
        }
    }

    protected void scheduleServerRefreshDelayed(long delay) {
        // After the delay on the main handler, a refresh runs only if at least 30 s have passed
        // since the last sync. A sync 45 s ago passes; one 10 s ago returns without rescheduling.
        AppUtils.getMainHandler().postDelayed(() -> {
            long interval = System.currentTimeMillis() - serverSync.getLastSyncTime();
            if (interval < SERVER_SYNC_INTERVAL_MS) {
                return;
            } else {
                refreshDialogsFromServer();
            }
        }, delay);
    }

    private Conversation findCurrentConversation(List<Conversation> xList) {
        // Matches the dialog that ChatsUICenter reports as current. An empty current id gives null
        // without scanning.
        String currentDialogId = ChatsUICenter.getInstance().getCurrentDialogId();
        if (!TextUtils.isEmpty(currentDialogId)) {
            for (Conversation conversation : xList) {
                if (conversation.getDialogId().equals(currentDialogId)) {
                    return conversation;
                }
            }
        }
        return null;
    }

    public void loadConversationName(final Conversation conversation, final Callbacks.Callback<String> callback) {
        // A conversation with the current user as target gets the my_storage string. Otherwise a
        // cached name wins over the stored one, and it also fills an empty stored name. When both
        // are empty the name is fetched, and the callback fires only for a non-empty fetched name.
        if (AccountState.getUserId() == conversation.getTargetId()) {
            callback.onResult(AppUtils.getString(R.string.my_storage));
        } else {
            String groupName = ConversationUtils.getCachedName(conversation.isGroup(), conversation.getTargetId(), false);
            if (TextUtils.isEmpty(groupName)) {
                groupName = conversation.getName();
            } else if (TextUtils.isEmpty(conversation.getName())) {
                conversation.setName(groupName);
                getInstance().updateConversationNameById(conversation.getDialogId(), groupName, false);
            }

            if (!TextUtils.isEmpty(groupName)) {
                callback.onResult(groupName);
            } else {
                getInstance().fetchTargetName(conversation.isGroup(), conversation.getTargetId(), new Callbacks.HolderCallback<Pair<Conversation, Callbacks.Callback<String>>, String>(new Pair<>(conversation, callback)) {
                    @Override
                    public void onHeldResult(Pair<Conversation, Callbacks.Callback<String>> web, String groupNameWEB) {
                        if (!TextUtils.isEmpty(groupNameWEB)) {
                            web.first.setName(groupNameWEB);
                            ConversationManager.getInstance().updateConversationName(web.first, groupNameWEB, false);
                            if (web.second != null) {
                                web.second.onResult(groupNameWEB);
                            }
                        }
                    }
                });
            }
        }
    }

    protected void onDialogsResult(final Long userId, final DialogsResult serverDialog) {
        // Results for a user other than the one logged in are dropped. The order matters: server
        // archive ids go into SyncStates first, then the page is merged, which may set archives
        // dirty, and then refreshArchivedState reapplies the archive flags.
        ConversationUtils.getWorkHandler().post(() -> {
            if (userId != AccountState.getUserId()) {
                return;
            }
            if (serverDialog != null) {

                applyServerArchives(serverDialog.getArchivedDialogs());

                DialogCache.getInstance().update(serverDialog.getExtraData());
                onLatestDialogs(userId, serverDialog.getPage());

                refreshArchivedState();
            }
        });
    }

    /**
     * @see #getConversation(String)
     */
    public Conversation getConversationByTarget(long targetId, boolean isGroup) {
        // Map first. The database is queried only before the local load has finished.
        Conversation temp = getCachedConversation(targetId, isGroup);
        if (temp == null && !isLocalLoaded()) {
            temp = ConversationUtils.queryByTarget(targetId, isGroup);
        }
        return temp;
    }

    /**
     * 先从内存中找，本地数据未加载完时再从数据库找
     *
     * @param conversationUUID nonnull
     */
    public Conversation getConversation(String conversationUUID) {
        // Empty ids give null. A map miss before the local load reads the database, and the entry
        // is added to the map later on the work handler.
        if (TextUtils.isEmpty(conversationUUID)) {
            return null;
        }
        Conversation temp = conversationMap.get(conversationUUID);
        if (temp == null && !isLocalLoaded()) {
            temp = loadFromDatabase(conversationUUID);
        }
        return temp;
    }

    public void getValidConversationByTargetAsync(long targetId, boolean isGroup, final Callbacks.Callback<Conversation> callback) {
        // Invalid conversations are passed on as null, on whichever thread
        // getConversationByTargetAsync answers.
        getConversationByTargetAsync(targetId, isGroup, new Callbacks.HolderCallback<Callbacks.Callback<Conversation>, Conversation>(callback) {
            @Override
            public void onHeldResult(final Callbacks.Callback<Conversation> callback, Conversation conversation) {
                if (!ConversationUtils.isValid(conversation)) {
                    callback.onResult(null);
                } else {
                    callback.onResult(conversation);
                }
            }
        });
    }

    public void notifyChangeAsync(final String dialogId, final int changeType) {
        // Unknown dialogs are skipped silently.
        getConversationAsync(dialogId, temp -> {
            if (temp == null) {
                return;
            }
            notifyChange(temp, changeType);
        });
    }

    public final void fetchTargetName(boolean isGroup, long targetId, Callbacks.Callback<String> callback) {
        // Groups come from GroupManager and contacts from ContactManager. Each passes the name
        // through the callback held as extra, or an empty string on failure or a null result.
        if (isGroup) {
            GroupManager.getInstance().getTeam(targetId, null, false, new GroupManager.TeamCallback<Callbacks.Callback<String>>(callback) {
                @Override
                public void onSuccess(IMTeam team, Object extra) {
                    String name = team == null ? "" : team.getName();
                    if (getExtra() != null) {
                        getExtra().onResult(name);
                    }
                }

                @Override
                public void onFail(String reason) {
                    if (getExtra() != null) {
                        getExtra().onResult("");
                    }
                }
            });
        } else {
            ContactManager.getInstance().getContact(AccountState.getUserId(), targetId, null, false, true, new ContactManager.ContactCallback<Callbacks.Callback<String>>(callback) {
                @Override
                public void onSuccess(ContactBean contactBean, Object extra) {
                    String name = contactBean == null ? "" : contactBean.getDisplayName();
                    if (getExtra() != null) {
                        getExtra().onResult(name);
                    }
                }

                @Override
                public void onFail(String reason) {
                    if (getExtra() != null) {
                        getExtra().onResult("");
                    }
                }
            });
        }
    }

    public void openConversation(String dialogId, final Callbacks.Callback<Conversation> callback) {
        // Local lookup first, server fetch second. Either result goes through ensureLoaded, which
        // is null-safe, before delivery.
        getConversationAsync(dialogId, local -> {
            if (local != null) {
                cacheAndDeliver(local, callback);
            } else {
                serverSync.fetchConversation(dialogId, remote -> cacheAndDeliver(remote, callback));
            }
        });
    }

    private void cacheAndDeliver(Conversation temp, Callbacks.Callback<Conversation> callback) {
        temp = ensureLoaded(temp);
        Callbacks.deliver(callback, temp);
    }

    public final void refreshContactInfo(boolean isGroup, String dialogId, long targetId) {
        // Groups are ignored. For a contact, the conversation is looked up again by dialog id when
        // the answer arrives. Name, user type and certified flag are copied, then saved and
        // notified with type 11.
        if (!isGroup) {
            ContactManager.getInstance().getContact(AccountState.getUserId(), targetId, null, false, true, new ContactManager.ContactCallback<String>(dialogId) {
                @Override
                public void onSuccess(final ContactBean contactBean, Object t) {
                    if (contactBean != null) {
                        Conversation conversation = ConversationManager.getInstance().getConversation(getExtra());
                        if (conversation != null) {
                            conversation.setName(contactBean.getDisplayName());
                            conversation.setUserType(contactBean.getUserType());
                            conversation.setCertified((contactBean.isCertified()) ? 1 : 0);

                            ConversationManager.getInstance().saveAndNotify(conversation, true);
                        }
                    }
                }

                @Override
                public void onFail(String teamId) {

                }
            });
        }
    }

    private boolean updateServerConversationsToLocal(long userId, List<Conversation> serverList, boolean isCycled) {
        // The conversation currently open in ChatsUICenter is merged first and removed from
        // serverList. Account checks after each stage abandon the page by returning false. Results
        // are keyed by dialog id, so a repeated id saves only its last merge result, and the
        // saveAll result becomes the return value.
        Map<String, Conversation> recentUUIDMap = new HashMap<>();
        LogUtils.debug(TAG, "  updateServerConversation2Local serverConversations size:" + serverList.size());
        deferredSyncCount = 0;
        Conversation currentConversation = findCurrentConversation(serverList);
        if (currentConversation != null) {
            recentUUIDMap.put(currentConversation.getDialogId(), onServerSync(currentConversation, isCycled));
            serverList.remove(currentConversation);
        }
        //切换账号
        if (userId != AccountState.getUserId()) {
            return false;
        }
        for (Conversation serverConversation : serverList) {
            recentUUIDMap.put(serverConversation.getDialogId(), onServerSync(serverConversation, isCycled));
        }
        //切换账号
        if (userId != AccountState.getUserId()) {
            return false;
        }
        return ConversationUtils.saveAll(recentUUIDMap.values());
    }

    public Conversation ensureLoaded(Conversation serverConversation) {
        // A conversation with no ChatsUICenter config is cached and preloaded. One with a config
        // is returned untouched.
        if (serverConversation != null) {
            Object existedConfig = ChatsUICenter.getInstance().getConfig(serverConversation.getDialogId());
            if (existedConfig == null) {
                cacheAndPreload(serverConversation);
            }
        }
        return serverConversation;
    }

    /**
     * 状态未变化时不发请求
     */
    public <I> void setAitMuted(final String dialogId, final boolean isMuteAit, final Callbacks.HolderCallback<I, Boolean> callback) {
        // Returns without a request or callback when the state is unchanged. Otherwise the local
        // Ait mute is set first and then sent to the server, whose answer goes to the callback.
        Conversation conversation = getConversation(dialogId);
        if (conversation != null && isMuteAit == ConversationUtils.isAitMuted(conversation)) {
            return;
        }
        ConversationUtils.setAitMuted(dialogId, isMuteAit);
        serverSync.updateAitMute(dialogId, isMuteAit, callback);
    }

    private void applyArchivePush(final Map<String, Boolean> callbacks) {
        // A null or empty map returns before posting. Each value is unboxed to boolean, so every
        // value must be non-null.
        if (callbacks == null || callbacks.size() == 0) {
            return;
        }
        ConversationUtils.getWorkHandler().post(() -> {
            List<Conversation> backupLocal = new ArrayList<>();
            for (String dialogId : callbacks.keySet()) {
                Conversation temp = getConversation(dialogId);
                boolean succeed = applyArchiveState(temp, callbacks.get(dialogId));
                if (succeed) {
                    backupLocal.add(temp);
                }
            }
            onArchiveStatesChanged(backupLocal, true);
            // Refreshes the whole store even when onArchiveStatesChanged has already notified a
            // single item.
            RecentStore.getInstance().refreshAll();
        });
    }

    public void setAllArchived(final boolean reopen, final Callbacks.Action callback) {
        // reopen is passed through as the archived value, and the change is synced to the server.
        applyArchiveAll(reopen, true, callback);
    }

    private void onArchiveStatesChanged(List<Conversation> conversations, boolean updateFilter/*此处决定列表项更新*/) {
        // An empty list does nothing. One change notifies that item with type 11, and several
        // refresh the whole store, unless updateFilter is false. Every changed conversation is
        // saved.
        if (conversations == null || conversations.size() == 0) {
            return;
        }
        updateArchiveCount();
        if (updateFilter) {
            if (conversations.size() == 1) {
                notifyChange(conversations.get(0), 11);
            } else {
                RecentStore.getInstance().refreshAll();
            }
        }
        ConversationUtils.saveAll(conversations);
    }

    private static void applyServerArchives(ArchivedDialogs data) {
        // The archived id set is replaced only when the server's lastUpdated is newer. Local 50
        // with server 60 replaces it; equal values keep the local set.
        if (data == null) {
            return;
        }

        if (data.getLastUpdated() > SyncStates.archives().getLastUpdated()) {
            Set<String> serverInfo = new HashSet<>();
            serverInfo.addAll(data.getDialogIdsList());
            SyncStates.archives().replaceAll(serverInfo, data.getLastUpdated());
        }
    }

    private void onLatestDialogs(final Long userId, DialogsResult.Page result) {
        // The page is merged as cycled once the first net sync is done. On success the sync time
        // is stored, and then either the next page is requested when hasMore is set, or the first
        // full sync is marked done. Exceptions are only printed.
        if (result == null) {
            return;
        }
        LogUtils.debug(TAG, "refreshDialogsFromServer getLatestDialogs call back onSuccess dialogList size:" + result.getDialogs().size());
        try {
            //切换账号 更新对象判断
            boolean success = true;
            if (!updateServerConversationsToLocal(userId, ConversationUtils.toConversations(result.getDialogs()), SettingsManager.getInstance().isFirstNetSyncDone())) {
                success = false;
            }

            if (success) {
                ConversationUtils.saveSyncTime(result.getSyncTime());
                if (result.hasMore()) { // 为true,说明server还有数据，继续取
                    serverSync.refreshLatestDialogs();
                } else if (!SettingsManager.getInstance().isFirstNetSyncDone()) {
                    SettingsManager.getInstance().setFirstNetSyncDone(true);
                    recentStore.setNetSynced(true);
                    AppUtils.postEvent("", "DIALOG_FIRST_NET_SYNC_FINISH", TAG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void markRead(Map<String, Conversation> sourceData, final Callbacks.Action callback) {
        // A null or empty map returns without calling the callback. Otherwise callback must be
        // non-null, since it is called directly on the UI thread.
        if (sourceData == null || sourceData.size() <= 0) {
            return;
        }
        ConversationUtils.getWorkHandler().post(() -> {
            List<Conversation> updated = new ArrayList<>();
            for (String dialogId : sourceData.keySet()) {
                Conversation conversation = sourceData.get(dialogId);
                if (conversation != null) {
                    // The pair is built before lastReadId moves to lastMessageId, so the pending
                    // mark carries the old read position. Both ids are cast to int.
                    Pair<Integer, Integer> readRecord = new Pair<>((int) conversation.getLastReadId(), (int) conversation.getLastMessageId());
                    SyncStates.readMarks().put(dialogId, readRecord);
                    conversation.setMarkedUnread(0);
                    markAitMessagesRead(dialogId, getUnreadAitList(dialogId));
                    conversation.setLastReadId(conversation.getLastMessageId());
                    preloadConversation(conversation);
                    updated.add(conversation);
                }
            }
            ConversationUtils.saveAll(updated);
            AppUtils.runOnUiThread(() -> callback.call());
            // Pending read marks are sent after local state is saved and the caller has been
            // answered.
            syncReadMarks((Callbacks.Action) null);
        });
    }

    private Conversation addServerConversation(Conversation serverConversation, boolean isCycled) {
        // Deleted conversations are returned without being added. Displayable ones are notified
        // with type 0. Those with messages are preloaded at once in cycled syncs. Otherwise the
        // first MAX_DEFERRED_SYNC of a page are preloaded at once and later ones that want
        // preloading are queued at 100 ms, so a page of 15 loads 10 directly.
        Conversation resultConversation = syncServerDataToLocal(serverConversation);
        if (!resultConversation.isDeleted()) {
            addConversation(resultConversation);
            if (ConversationUtils.isDisplayable(resultConversation)) {
                notifyChange(resultConversation, 0);
                if (ConversationUtils.hasMessage(resultConversation)) {
                    if (isCycled) {
                        cacheAndPreload(resultConversation);
                    } else {
                        // Records the last message id as synced only on the non-cycled path.
                        resultConversation.setSyncedMessageId(resultConversation.getLastMessageId());
                        if (deferredSyncCount < MAX_DEFERRED_SYNC) {
                            cacheAndPreload(resultConversation);
                            deferredSyncCount++;
                        } else if (resultConversation.shouldPreload()) {
                            enqueuePreload(resultConversation.getDialogId(), 100);
                        }
                    }
                }
            } else {
                // A non-displayable conversation is kept as a placeholder, and the check below
                // then restores its draft record.
                resultConversation.setPlaceholder(true);
            }
            if (resultConversation.isPlaceholder()) {
                DraftManager.getInstance().restore(resultConversation.getDraftRecord());
            }
        }

        return resultConversation;
    }

    public void getConversationByTargetAsync(final long targetId, boolean isGroup, final Callbacks.Callback<Conversation> callback1) {
        // Map hits, and misses after the local load, answer at once on the caller's thread. Before
        // the load, main-thread callers get the database result on the UI thread through the work
        // handler, while background callers query inline.
        Conversation temp = getCachedConversation(targetId, isGroup);
        if (temp == null && !isLocalLoaded()) {
            boolean sync = AppUtils.isMainThread();
            if (sync) {
                ConversationUtils.getWorkHandler().post(new Tasks.TriArgRunnable<Long, Boolean, Callbacks.Callback<Conversation>>(targetId, isGroup, callback1) {

                    @Override
                    protected void execute(Long uuid, Boolean isGroup, Callbacks.Callback<Conversation> callback1) {
                        final Conversation result = ConversationUtils.queryByTarget(uuid, isGroup);
                        AppUtils.runOnUiThread(new Tasks.BiArgRunnable<Conversation, Callbacks.Callback<Conversation>>(result, callback1) {
                            @Override
                            protected void execute(Conversation param1, Callbacks.Callback<Conversation> param2) {
                                param2.onResult(param1);
                            }
                        });
                    }
                });
            } else {
                callback1.onResult(ConversationUtils.queryByTarget(targetId, isGroup));
            }
        } else {
            callback1.onResult(temp);
        }
    }

    public List<Long> getMutedTargetIds(boolean isGroup) {
        // Lists target ids of non-deleted, muted conversations of the requested kind, without a
        // validity check.
        List<Conversation> all = getConversationList();
        List<Long> targetIds = new ArrayList<>();
        for (Conversation conversation : all) {
            if (!conversation.isDeleted() && conversation.isMuted() && conversation.isGroup() == isGroup) {
                targetIds.add(Long.valueOf(conversation.getTargetId()));
            }
        }
        return targetIds;
    }

    /**
     * 先从内存中获取，若内存中没有且本地未加载完，则从数据库中获取
     *
     * @param conversationUUID nonnull
     */
    public void getConversationAsync(final String conversationUUID, final Callbacks.Callback<Conversation> callback) {
        // Same pattern as getConversationByTargetAsync, except that main-thread misses use
        // runInBackground. loadFromDatabase adds the entry to the map as well.
        Conversation conversation = conversationMap.get(conversationUUID);
        if (conversation == null && !isLocalLoaded()) {
            final boolean sync = AppUtils.isMainThread();
            if (sync) {
                AppUtils.runInBackground(new Tasks.BiArgRunnable<String, Callbacks.Callback<Conversation>>(conversationUUID, callback) {

                    @Override
                    protected void execute(String param1, Callbacks.Callback<Conversation> param2) {
                        final Conversation result = loadFromDatabase(param1);
                        AppUtils.runOnUiThread(new Tasks.BiArgRunnable<Conversation, Callbacks.Callback<Conversation>>(result, param2) {
                            @Override
                            protected void execute(Conversation param1, Callbacks.Callback<Conversation> param2) {
                                param2.onResult(param1);
                            }
                        });
                    }
                });
            } else {
                callback.onResult(loadFromDatabase(conversationUUID));
            }
        } else {
            callback.onResult(conversation);
        }
    }

    public void updateRange(String dialogId, long rangeStart, long rangeEnd) {
        // Memory only, not saved.
        Conversation temp = getConversation(dialogId);
        if (temp != null) {
            temp.setRangeStart(rangeStart);
            temp.setRangeEnd(rangeEnd);
        }
    }

    public void updateMarkTime(final String dialogId, final long update) {
        // Saved at once after setting.
        Conversation temp = getConversation(dialogId);
        if (temp != null) {
            temp.setMarkTime(update);
            ConversationUtils.save(temp);
        }
    }

    protected void notifyChange(Conversation conversation, int changeType) {
        // The single route for list notifications. The int is RecentStore's change type.
        recentStore.notifyChange(conversation, changeType);
    }

    /**
     * @param serverConversations
     * @return not null
     */
    protected List<Conversation> filterChangedConversations(List<Conversation> serverConversations) {
        // Keeps server entries unknown locally, or with a strictly higher version. Local version 3
        // against server 3 is dropped; server 4 is kept. The result is sorted with the shared
        // order.
        List<Conversation> result = new ArrayList<>();
        for (Conversation conversationServer : serverConversations) {
            Conversation conversationLocal = getConversation(conversationServer.getDialogId());
            if (conversationLocal == null || conversationServer.getVersion() > conversationLocal.getVersion()) {
                result.add(conversationServer);
                LogUtils.debug(TAG, "  filterNotChangeConversations change:" + conversationServer.getDescription());
            }
        }
        ConversationUtils.sortConversations(result);
        return result;
    }

    public void openOrCreateConversation(ConversationRequest request, Callbacks.BiCallback<Conversation, Integer> callback) {
        // Looks up by dialog id when one is given, otherwise by target. Mode 2 always asks the
        // server to create; with no result and code 1, the local lookup is delivered instead.
        // Other modes reuse a non-deleted local conversation with code 0, and otherwise create it
        // or fetch it through the team.
        Conversation conversation;
        if (!TextUtils.isEmpty(request.getDialogId())) {
            conversation = getConversation(request.getDialogId());
        } else {
            conversation = getConversationByTarget(request.getTargetId(), request.isGroup());
        }
        if (request.getMode() == 2) {
            Conversation localConversation = conversation;
            serverSync.createConversation(request.getTargetId(), request.getRefId(), (result, code) -> {
                if (result != null) {
                    deliverCreated(result, code.intValue(), callback);
                } else if (1 == code.intValue()) {
                    deliverCreated(localConversation, code.intValue(), callback);
                } else {
                    Callbacks.deliverPair(callback, null, code);
                }
            });
        } else if (conversation != null && !conversation.isDeleted()) {
            ensureLoaded(conversation);
            Callbacks.deliverPair(callback, conversation, Integer.valueOf(0));
        } else {
            createConversationOrGetFromTeam(request.getTargetId(), request.getRefId(), request.isGroup(), callback);
        }
    }

    private void deliverCreated(Conversation conversation, int code, Callbacks.BiCallback<Conversation, Integer> callback) {
        // A null conversation passes the code through. A deleted one gives null with 404.
        // Otherwise it is loaded and code 0 is delivered, whatever code came in.
        if (conversation == null) {
            callback.onResult(null, code);
        } else if (conversation.isDeleted()) {
            callback.onResult(null, 404);
        } else {
            ensureLoaded(conversation);
            callback.onResult(conversation, 0);
        }
    }

    public Conversation getAndEnsureLoaded(long targetId, boolean isGroup) {
        // A null lookup passes through ensureLoaded and comes back null.
        return ensureLoaded(getConversationByTarget(targetId, isGroup));
    }

    public void setArchived(List<String> dialogIds, boolean archived, Callbacks.Action callback) {
        // A null or empty id list does nothing. With a callback given, onArchiveStatesChanged gets
        // false and only recounts and saves. SyncStates records every requested id, changed or
        // not. The callback runs before the pending archives are synced.
        if (dialogIds != null && dialogIds.size() != 0) {
            final boolean sync = AppUtils.isMainThread();
            ConversationUtils.getWorkHandler().post(() -> {
                List<Conversation> changed = new ArrayList<>();
                for (String dialogId : dialogIds) {
                    Conversation conversation = getConversation(dialogId);
                    if (applyArchiveState(conversation, archived)) {
                        changed.add(conversation);
                    }
                }
                onArchiveStatesChanged(changed, callback == null);
                SyncStates.archives().setArchivedAll(dialogIds, archived);
                if (sync) {
                    AppUtils.runOnUiThread(() -> Callbacks.call(callback));
                } else {
                    Callbacks.call(callback);
                }
                syncArchivesToServer((Callbacks.Action) null);
            });
        }
    }

    private void applyArchiveAll(boolean archived, boolean syncToServer, Callbacks.Action callback) {
        // Runs on the work handler over every conversation. The callback also runs there.
        // SyncStates is told and the server synced only when syncToServer is set.
        ConversationUtils.getWorkHandler().post(() -> {
            List<Conversation> list = getConversationList();
            List<Conversation> changed = new ArrayList<>();
            for (Conversation conversation : list) {
                if (applyArchiveState(conversation, archived)) {
                    changed.add(conversation);
                }
            }
            onArchiveStatesChanged(changed, true);
            if (callback != null) {
                callback.call();
            }
            if (syncToServer) {
                SyncStates.archives().setAllArchived(archived);
                syncArchivesToServer((Callbacks.Action) null);
            }
        });
    }

    public void setMutedTargets(List<Long> targetIds, boolean isGroup, boolean muted, Callbacks.Action callback) {
        // Each target is looked up and its mute state applied. All of them are saved in one batch
        // and the pending mutes synced, then the callback runs on the UI thread for main-thread
        // callers.
        if (targetIds != null && targetIds.size() > 0) {
            final boolean sync = AppUtils.isMainThread();
            ConversationUtils.getWorkHandler().post(() -> {
                List<Conversation> changed = new ArrayList<>();
                for (Long targetId : targetIds) {
                    long longValue = targetId;
                    Conversation conversation = getInstance().getConversationByTarget(longValue, isGroup);
                    updateMuteState(conversation, muted);
                    changed.add(conversation);
                }
                ConversationUtils.saveAll(changed);
                syncMuteStates((Callbacks.Action) null);
                if (sync) {
                    AppUtils.runOnUiThread(() -> Callbacks.call(callback));
                } else {
                    Callbacks.call(callback);
                }
            });
        }
    }

    public void unmuteAll(Callbacks.Action callback) {
        // Only non-deleted muted conversations are unmuted. The save, sync and callback follow the
        // same order as setMutedTargets.
        final boolean sync = AppUtils.isMainThread();
        ConversationUtils.getWorkHandler().post(() -> {
            List<Conversation> changed = new ArrayList<>();
            for (Conversation conversation : getConversationList()) {
                if (!conversation.isDeleted() && conversation.isMuted()) {
                    updateMuteState(conversation, false);
                    changed.add(conversation);
                }
            }
            ConversationUtils.saveAll(changed);
            syncMuteStates((Callbacks.Action) null);
            if (sync) {
                AppUtils.runOnUiThread(() -> Callbacks.call(callback));
            } else {
                Callbacks.call(callback);
            }
        });
    }

    public <I> void setMuted(String dialogId, boolean muted, Callbacks.HolderCallback<I, Boolean> callback) {
        // The callback receives true once the local change is saved and the sync is started. The
        // server's answer is handled only by syncMuteStates.
        final boolean sync = AppUtils.isMainThread();
        ConversationUtils.getWorkHandler().post(() -> {
            Conversation conversation = getConversation(dialogId);
            updateMuteState(conversation, muted);
            ConversationUtils.save(conversation);
            syncMuteStates((Callbacks.Action) null);
            if (sync) {
                AppUtils.runOnUiThread(() -> Callbacks.deliver(callback, Boolean.valueOf(true)));
            } else {
                Callbacks.deliver(callback, Boolean.valueOf(true));
            }
        });
    }

    private void createConversationOrGetFromTeam(long targetId, long refId, boolean isGroup, Callbacks.BiCallback<Conversation, Integer> callback) {
        // A group with a cached team is fetched through the team's dialog id. Without a cached
        // team, null is delivered with code 6401. One-to-one targets are created on the server.
        LogUtils.debug(TAG, "createConversationOrGetFromTeam targetId:" + targetId + ",refId:" + refId + ",isGroup:" + isGroup);
        if (isGroup) {
            IMTeam team = GroupManager.getInstance().getCachedTeam(targetId);
            if (team != null) {
                LogUtils.debug(TAG, "createConversationOrGetFromTeam get group success");
                serverSync.fetchConversation(team.getDialogId(), conversation -> deliverCreated(conversation, -1, callback));
            } else {
                Callbacks.deliverPair(callback, null, Integer.valueOf(6401));
                LogUtils.debug("test", "createConversationOrGetFromTeam get fail team == null");
            }
        } else {
            serverSync.createConversation(targetId, refId, (conversation, code) -> deliverCreated(conversation, code.intValue(), callback));
        }
    }

    protected Conversation onServerSync(Conversation serverConversation, boolean isCycled) {
        // Archive state is set dirty when an existing conversation's archived flag differs from
        // the server's, compared before the merge, or when a new one arrives archived. A later
        // refreshArchivedState then reapplies the flags.
        LogUtils.debug(TAG, "  onServerSync:" + serverConversation);
        Conversation localConversation = getConversation(serverConversation.getDialogId());
        Conversation resultConversation;
        if (localConversation != null) {
            if (localConversation.isArchived() != serverConversation.isArchived()) {
                SyncStates.archives().setDirty(true);
            }
            resultConversation = mergeExistingConversation(serverConversation);
        } else {
            resultConversation = addServerConversation(serverConversation, isCycled);
            if (resultConversation.isArchived()) {
                SyncStates.archives().setDirty(true);
            }
        }
        return resultConversation;
    }

    protected void deleteLocal(String dialogId, boolean markDeleted) {
        // The deleted flag is set only for temporary conversations when markDeleted is true, which
        // makes removeFromLocal also clear their dialog data.
        Conversation conversation = getConversation(dialogId);
        if (conversation != null) {
            if (markDeleted && conversation.isTemporary()) {
                conversation.setDeleted(true);
            }
            removeConversation(conversation);
        }
    }

    public void deleteConversations(List<String> dialogIds, boolean flag) {
        deleteConversationsWithSync(dialogIds, flag, true);
    }

    public void deleteConversationsWithSync(List<String> dialogIds, boolean flag, boolean syncToServer) {
        // The server request is issued without waiting for its answer, and then each id is removed
        // locally.
        if (syncToServer) {
            serverSync.deleteDialogs(dialogIds, flag);
        }
        for (String dialogId : dialogIds) {
            deleteLocal(dialogId, true);
        }
    }

    /**
     * @param dialogId  conversationUUID
     * @param serverMsg nullable, null clears the last message
     * @param chatEntry nullable
     */
    public void updateMessageAndUnreadCount(final String dialogId, final UIPreHandledMessage serverMsg, final Object chatEntry) {
        // Runs on the work handler. A chat entry supplies the unread count and read anchors. A
        // null message clears the summary, a message older than the cleared id is ignored, and
        // otherwise the summary is rebuilt from the message.
        ConversationUtils.getWorkHandler().post(() -> {
            if (!AccountState.isLoggedIn()) {
                return;
            }
            Conversation conversation = getInstance().getConversation(dialogId);
            if (conversation == null) {
                return;
            }
            if (!AccountState.isLoggedIn()) {
                return;
            }
            conversation.setTouched(true);

            // -1 stands for no chat entry. The unread count is then left as it is.
            int updateUnReadCount = -1;
            if (chatEntry != null) {
                updateUnReadCount = ChatsUICenter.getInstance().getUnreadCount(chatEntry);
            }
            // Clears the last message, saves, and marks the conversation as a placeholder. It is
            // notified with type 9 while it is still valid, otherwise with type 1.
            if (serverMsg == null) {
                LogUtils.debug(TAG, "  updateMessageAndUnreadCount null message:" + conversation.getDescription() + ",updateUnReadCount:" + updateUnReadCount);
                conversation.setContent("");
                conversation.setMessageTime(0L);
                ConversationUtils.clearLastMessage(conversation);
                if (updateUnReadCount != -1) {
                    conversation.setUnreadCount(updateUnReadCount);
                }
                conversation.setFirstUnreadId(ChatsUICenter.getInstance().getFirstUnreadId(chatEntry));
                conversation.setUnreadAnchorTime(ChatsUICenter.getInstance().getUnreadAnchorTime(chatEntry));
                ConversationUtils.save(conversation); // 更新DB
                conversation.setPlaceholder(true);
                if (ConversationUtils.isValid(conversation)) {
                    notifyChange(conversation, 9);
                } else {
                    notifyChange(conversation, 1);
                }
            } else if (serverMsg.messageId < conversation.getClearedMessageId()) {
                LogUtils.debug(TAG, "  updateMessageAndUnreadCount invalid message:" + conversation.getDescription() + ",updateUnReadCount:" + updateUnReadCount);
            } else {
                final DefaultImplMessage msg = serverMsg.message;
                if (msg == null) {
                    LogUtils.debug(TAG, "  updateMessageAndUnreadCount msg is null dialogId:" + dialogId);
                    return;
                }
                String senderName = SenderNameResolver.resolve(conversation.getDialogId(), String.valueOf(msg.getFromUserId()));
                String contentContent = ConversationUtils.buildContent(conversation, serverMsg);
                // Skipped when the built content is empty and the conversation is not an empty
                // placeholder, or when nothing shown changed: same content, unread count, time and
                // sender, with either an incoming message or the same status.
                if ((TextUtils.isEmpty(contentContent) && !conversation.isEmptyPlaceholder())
                        || (TextUtils.equals(conversation.getContent(), contentContent)
                        && conversation.getUnreadCount() == updateUnReadCount
                        && conversation.getMessageTime() == msg.getTime()
                        && TextUtils.equals(senderName, conversation.getSenderName())
                        && (msg.getDirectEnum() == MsgDirectionEnum.In || conversation.getMessageStatus() == ConversationUtils.getMessageStatus(serverMsg)))) {
                    LogUtils.debug(TAG, "  updateMessageAndUnreadCount ignore :" + conversation.getDescription());
                    return;
                }
                // A placeholder that gets its first real content changes which conversations are
                // valid, so archives are recounted.
                if (conversation.isEmptyPlaceholder()) {
                    conversation.setPlaceholder(false);
                    updateArchiveCount();
                }

                // A message counts as new when its id or its time differs from the stored last
                // message.
                boolean isNew = conversation.getLastMessageId() != serverMsg.messageId
                        || conversation.getMessageTime() != msg.getTime();
                LogUtils.debug(TAG, "  updateMessageAndUnreadCount valid:" + conversation.getDescription() + ",isNewMessage:" + isNew + ",messageId:" + serverMsg.messageId);

                int msgType = msg.getMsgTypeEnum().getValue();
                boolean isSystemMsg = (msgType == MsgTypeEnum.system.getValue()
                        || msgType == MsgTypeEnum.tip.getValue()) ? true : false;
                // System and tip messages, and repeats of the same message, leave the
                // per-direction counters and times alone.
                if (!isSystemMsg && isNew) {
                    if (msg.getDirectEnum() == MsgDirectionEnum.Out) {
                        conversation.setOutCount(conversation.getOutCount() + 1);
                        conversation.setLastOutTime(msg.getTime());
                    } else if (msg.getDirectEnum() == MsgDirectionEnum.In) {
                        conversation.setInCount(conversation.getInCount() + 1);
                        conversation.setLastInTime(msg.getTime());
                    }
                }
                if (TextUtils.isEmpty(conversation.getName())) {
                    String groupnameWEB = ConversationUtils.getCachedName(conversation.isGroup(), conversation.getTargetId(), false);
                    if (!TextUtils.isEmpty(groupnameWEB)) {
                        conversation.setName(groupnameWEB);
                    }
                }

                conversation.setMessageTime(msg.getTime());
                conversation.setSubId(msg.getSubId());
                conversation.setLastMessageId(serverMsg.messageId);
                conversation.setSortMessageId(serverMsg.messageId);
                conversation.setServerSeq(serverMsg.serverSeq);
                conversation.setMessageStatus(ConversationUtils.getMessageStatus(serverMsg));
                // Status 3 also moves readOutId to this message.
                if (conversation.getMessageStatus() == 3) {
                    conversation.setReadOutId(serverMsg.messageId);
                }
                if (updateUnReadCount != -1) {
                    conversation.setUnreadCount(updateUnReadCount);
                }
                // Music files store 1000001. Other messages store their type value.
                conversation.setMediaType((msg.isMusicFile()) ? 1000001 : msg.getMsgTypeEnum().getValue());
                conversation.setContent(contentContent);
                conversation.setSenderId(TypeConverter.convert(msg.getFromUserId(), Long.class).longValue());
                conversation.setSenderName(senderName);
                LogUtils.debug(TAG, "  updateMessageAndUnreadCount:" + conversation);
                // Notified with type 3 before the save.
                notifyChange(conversation, 3);

                ConversationUtils.save(conversation);
            }
        });
    }

    public void updateLastReadMessageId(String dialogId, long ownLastReadId, Object chatEntry) {
        // Runs on the work handler for valid conversations only. A change in unread count is
        // notified with type 3 unless the conversation is an empty placeholder or both counts are
        // 100 or more: 150 to 120 is silent, 120 to 99 is notified. lastReadId moves forward only.
        // Either change triggers one save.
        ConversationUtils.getWorkHandler().post(() -> {
            if (!AccountState.isLoggedIn()) {
                return;
            }
            Conversation conversation = getInstance().getValidConversation(dialogId);
            if (conversation == null) {
                return;
            }
            int updateUnReadCount = -1;
            if (chatEntry != null) {
                updateUnReadCount = ChatsUICenter.getInstance().getUnreadCount(chatEntry);
            }
            final boolean unreadChange = updateUnReadCount != -1 && conversation.getUnreadCount() != updateUnReadCount;
            final boolean lastReadChange = conversation.getLastReadId() < ownLastReadId;
            if (unreadChange) {
                int oldCount = conversation.getUnreadCount();
                conversation.setUnreadCount(updateUnReadCount);
                if (!conversation.isEmptyPlaceholder() && (oldCount < 100 || updateUnReadCount < 100)) {
                    notifyChange(conversation, 3);
                }
            }
            if (lastReadChange) {
                conversation.setLastReadId(ownLastReadId);
            }
            if (unreadChange || lastReadChange) {
                ConversationUtils.save(conversation);
                LogUtils.debug(TAG, "   updateLastReadMessageId:" + conversation.getDescription() + "|" + ownLastReadId + "|" + updateUnReadCount);
            } else {
                LogUtils.debug(TAG, "   updateLastReadMessageId ignore:" + conversation.getDescription() + "|" + ownLastReadId + "|" + updateUnReadCount);
            }
        });
    }


    protected void updateDraft(final String dialogId, final String inputContent, long draftTime) {
        // Validity is checked before and after the draft is set. Still valid gives type 8. If it
        // was valid before and not after, it is removed and notified with type 1.
        LogUtils.debug(TAG, "  updateDraft:" + dialogId + "|" + inputContent + "|" + draftTime);

        Conversation conversation = getConversation(dialogId);
        if (conversation != null) {

            boolean isValid = ConversationUtils.isValid(conversation);

            conversation.setDraftText(inputContent);
            conversation.setDraftTime(draftTime);
            ConversationUtils.save(conversation);

            if (ConversationUtils.isValid(conversation)) {
                notifyChange(conversation, 8);
            } else if (isValid) {
                getInstance().removeFromLocal(conversation);
                notifyChange(conversation, 1);
            }
        }
    }

    public void updateConversationNameById(String dialogId, String nickName, final boolean sync) {
        // Invalid or unknown dialogs pass null, which updateConversationName ignores.
        Conversation conversation = getValidConversation(dialogId);
        updateConversationName(conversation, nickName, sync);
    }

    protected void updateConversationNameByTarget(long targetId, String nickName) {
        // Renames the one-to-one conversation with notification, then refreshes sender names
        // elsewhere.
        LogUtils.debug(TAG, "  updateConversationName nickName:" + nickName);
        updateConversationName(getConversationByTarget(targetId, false), nickName, true);
        refreshSenderNames(targetId);
    }

    public void updateConversationName(Conversation conversation, final String nickName, final boolean update) {
        // Null or an equal name does nothing. A change is saved, and notified with type 2 only
        // when update is true.
        if (conversation != null) {
            if (!TextUtils.equals(nickName, conversation.getName())) {
                LogUtils.debug(TAG, "  updateConversationName:" + conversation.getDescription() + ",nickName:" + nickName);
                conversation.setName(nickName);
                ConversationUtils.save(conversation);
                if (update) {
                    notifyChange(conversation, 2);
                }
            }
        }
    }

    public void preloadConversations(List<String> dialogIds, final long delay) {
        // The given ids are queued with the given delay, then every candidate is queued at 800 ms.
        // Ids can therefore appear twice, and the chain skips any whose chat has loaded by then.
        ConversationUtils.getWorkHandler().post(new Tasks.BiArgRunnable<List<String>, Long>(dialogIds, delay) {


            @Override
            protected void execute(List<String> dialogIds, Long delay) {
                for (String dialogId : dialogIds) {
                    enqueuePreload(dialogId, delay);
                }

                preloadAllConversations();
            }
        });
    }

    protected void cancelPreload() {
        // Only queued items are removed. A delayed preload already posted still runs, then finds
        // the queue empty and ends the chain.
        ConversationUtils.getWorkHandler().post(() -> {
            preloadQueue.clear();
        });
    }

    protected void restoreConversation(long targetId) {
        // The deleted flag is cleared in memory. The save inside updateAitFlag happens only when
        // the Ait flag actually flips to true.
        Conversation conversation = getConversationByTarget(targetId, false);
        if (conversation != null) {
            conversation.setDeleted(false);
        }
        updateAitFlag(targetId, true);
    }

    public void addConversation(Conversation conversation) {
        // Puts the conversation into the map and loads its chat in ChatsUICenter. Unlike
        // cacheAndPreload, it does not check the login state.
        LogUtils.debug(TAG, "  option add:" + conversation.toString());
        conversationMap.put(conversation.getDialogId(), conversation);
        ChatsUICenter.getInstance().load(new com.dorlalor.im.chat.chatwindow.beans.ConversationConfig(conversation));
    }
}
