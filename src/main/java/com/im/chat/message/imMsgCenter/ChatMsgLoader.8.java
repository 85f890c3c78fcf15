package com.im.chat.message.imMsgCenter;

import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PriorityThreadPoolExecutor;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.recent.ConversationRouter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ChatMsgLoader {
    public static String TAG = "e";
    public static String PRE_PREFIX = "PRE-";
    public static String WINDOW_PREFIX = "W-";
    long userId;

    private String putLoadTaskPoolName = "PUT_LOAD_TASK_POOL";
    private String loadMsgFromWindowPoolName = "LOAD_MSG_FROM_WINDOW_THREAD_POOL";
    public String loadLastMsgPoolName = "LOAD_LAST_MSG_THREAD_POOL";
    private String syncMsgPoolName = "SYNC_MSG_POOL";
    public String addSyncAfterLoginTaskName = "ADD_SYNC_AFTER_LOGIN_TASK";
    public String checkMsgUpdatingName = "CHECK_MSG_UPDATING";

    public boolean running = false;
    List<String> dialogIds2 = new ArrayList<>();

    private final ReentrantReadWriteLock currExecutingLock = new ReentrantReadWriteLock();
    private final List<LoadMsgFromChatWindowTask> currExecutingLoadTasks = new ArrayList<>();

    private final ReentrantReadWriteLock chatWindowTasksLock = new ReentrantReadWriteLock();
    private final List<LoadMsgFromChatWindowTask> currExecutingPreLoadTasks = new ArrayList<>();
    private final List<LoadMsgFromChatWindowTask> pendingPreLoadTasks = new ArrayList<>();


    private final ReentrantReadWriteLock currExecutingPreLoadLock = new ReentrantReadWriteLock();
    public HashMap<String, Pair<Long, Boolean>> conversationLastTimes = new HashMap<>();
    private final ReentrantReadWriteLock conversationTimesLock = new ReentrantReadWriteLock();
    CountDownLatch loadLatch = null;
    ReentrantReadWriteLock latchLock = new ReentrantReadWriteLock();
    private final LinkedHashMap<String, LoadMsgFromChatWindowTask> loadingTasksByDialog = new LinkedHashMap<>();
    private final ReentrantReadWriteLock loadingTasksLock = new ReentrantReadWriteLock();
    private final LinkedHashMap<String, LoadMsgFromChatWindowTask> loadTasksByDialog = new LinkedHashMap<>();
    private final LinkedHashMap<String, LoadMsgFromChatWindowTask> lastMsgTasksByKey = new LinkedHashMap<>();
    private final ReentrantReadWriteLock dialogFutureLock = new ReentrantReadWriteLock();

    private final ReentrantReadWriteLock cachedFlagsLock = new ReentrantReadWriteLock();
    private final HashMap<String, Boolean> cachedFlags = new HashMap<>();

    private final Map<String, HashSet<DecryptFuture>> decryptFutures = new HashMap<>();
    private final ReentrantReadWriteLock decryptFuturesLock = new ReentrantReadWriteLock();

    public LinkedHashSet<String> dialogIds = new LinkedHashSet<>();
    public HashMap<String, HashSet<Long>> discussionSeqsByDialog = new HashMap<>();

    private final ReentrantReadWriteLock chatLock = new ReentrantReadWriteLock();
    private final HashMap<String, ArrayDeque<LoadMsgFromChatWindowTask>> dialogTaskQueues = new LinkedHashMap<>();
    private final ReentrantReadWriteLock pendingTasksLock = new ReentrantReadWriteLock();
    private final HashMap<String, HashMap<Long, LoadMsgFromChatWindowTask>> pendingTasksByDialog = new LinkedHashMap<>();
    private final LinkedHashMap<String, MsgSyncTask> conversationCaches = new LinkedHashMap<>();
    private final ReentrantReadWriteLock conversationCachesLock = new ReentrantReadWriteLock();
    private final LinkedHashSet<RangeSyncTask> listeners = new LinkedHashSet<>();
    private final ReentrantReadWriteLock listenerLock = new ReentrantReadWriteLock();

    /**
     * Schedule data and quick-reply dialog tags never change the last message. No early return
     * passes completed on.
     */
    public void handleMessageUpdate(String dialogId, boolean isNew, DefaultImplMessage newMessage, DefaultImplMessage fromMessage, List<DefaultImplMessage> msgList, CallbackUtils.BiCallback<Long, Long> completed) {
        if (newMessage != null && newMessage.isScheduleData()) {
            return;
        }

        if (fromMessage != null && fromMessage.isScheduleData()) {
            return;
        }

        if (QuickReplyHelper.isDialogTag(dialogId)) {
            return;
        }

        // An old message that mentions self or carries an edit id refreshes the current dialog's
        // last message, which may differ from dialogId.
        if (!isNew && fromMessage != null && (fromMessage.isAitSelf() || (fromMessage.getEditMsgId() > 0))) {
            DefaultImplMessage notAtMsg = ImMessageCache.getInstance(userId).getLatestVisibleMsg(ConversationRouter.getConversationStore(userId).getCurrentDialogId());
            ConversationRouter.getInstance(userId).updateLastMsg(ConversationRouter.getConversationStore(userId).getCurrentDialogId(), false, notAtMsg, null, null);
            ConversationRouter.getInstance(userId).showLastMsg(ConversationRouter.getConversationStore(userId).getCurrentDialogId(), false, notAtMsg);
        }

        //接收到旧消息
        if (!isNew) {
            Conversation conversation = ConversationRouter.getInstance(userId).getConversation(dialogId, false);
            if (conversation != null && fromMessage != null) {
                long msgId = fromMessage.getMsgServerId();
                long subId = fromMessage.getSubId();
                String bundleId = fromMessage.getBundleId();
                // Acts only when the old message is the conversation's last one (server id and sub
                // id both match), an edit of that last one, or part of a bundle whose id equals
                // the draft of this dialog.
                if (conversation.getLastMsgServerId() == msgId && conversation.getLastMsgSubId() == subId
                        || ("Edit".equals(fromMessage.getServerType()) && fromMessage.getRelated_message_id() == conversation.getLastMsgServerId())
                        || (!TextUtils.isEmpty(bundleId)
                        && TextUtils.equals(bundleId, ConversationRouter.getInstance(userId).getDraft(dialogId)))) {
                    DefaultImplMessage lastVisibleMessage = ImMessageCache.getInstance(userId).getLatestVisibleMsg(dialogId);
                    if (lastVisibleMessage != null) {
                        ConversationRouter.getInstance(userId).updateLastMsg(dialogId, isNew, lastVisibleMessage, msgList, completed);
                        DefaultImplMessage lastMainMessage = ImMessageCache.getInstance(userId).getLatestMainMsg(dialogId);
                        // A deleted main message still shown takes priority, except REFERENCE
                        // type. The old message's ids are passed so the matching entry is
                        // replaced.
                        if (lastMainMessage != null && lastMainMessage.showDeleted() && !"REFERENCE".equals(lastMainMessage.getServerType())) {
                            ConversationRouter.getInstance(userId).updateLastMsgWithIds(dialogId, false, lastMainMessage, msgId, subId);
                        } else {
                            ConversationRouter.getInstance(userId).updateLastMsgWithIds(dialogId, false, lastVisibleMessage, msgId, subId);
                        }
                    } else {
                        // With no visible message left, the conversation is rebuilt on a
                        // background thread.
                        new TaskRunner.ThreadTask() {
                            @Override
                            public void run() {
                                refreshConversation(dialogId);
                            }
                        }.setNeedCheckUser(true).start();
                    }
                }
            }
        } else {
            Conversation conversation = ConversationRouter.getInstance(userId).getConversation(dialogId, false);
            //接收到的新消息
            if (conversation != null && newMessage != null) {
                if (newMessage.isNotVisible(true)) {
                    return;
                }

                if (newMessage.belong2DiscussionMsg() && newMessage.isShowInDiscussionOnly()) {
                    return;
                }

                // This lower bound is checked before bundle expansion. The last-id check below
                // runs after it because newMessage may be replaced.
                if (newMessage.getMsgServerId() < conversation.getMinMsgServerId()) {
                    //消息id比conversation的msgid小，不更新
                    return;
                }

                String bundleId = newMessage.getBundleId();
                // Expansion happens only when the caller gave no list; a supplied msgList is used
                // as is.
                if (!TextUtils.isEmpty(bundleId)
                        && TextUtils.equals(bundleId, ConversationRouter.getInstance(userId).getDraft(dialogId))
                        && msgList == null) {


                    List<DefaultImplMessage> bundleMsgList = ImMessageCache.getInstance(userId).getBundleMsgs(newMessage);
                    if (bundleMsgList != null && bundleMsgList.size() > 0) {
                        // The cached copy of the same server id and sub id is replaced by the
                        // incoming message, so the newest content is used.
                        for (int i = 0; i <= bundleMsgList.size() - 1; i++) {
                            DefaultImplMessage bundleMsg = bundleMsgList.get(i);
                            if (newMessage.getMsgServerId() == bundleMsg.getMsgServerId() && newMessage.getSubId() == bundleMsg.getSubId()) {
                                bundleMsgList.set(i, newMessage);
                                break;
                            }
                        }
                    }

                    if (bundleMsgList != null && bundleMsgList.size() > 0) {
                        // The bundle's last item becomes the message to show. msgList is set even
                        // when the bundle list is null or empty.
                        newMessage = bundleMsgList.get(bundleMsgList.size() - 1);
                    }
                    msgList = bundleMsgList;
                }
                if (newMessage.getMsgServerId() < conversation.getLastMsgServerId()) {
                    //消息id比conversation的msgid小，不更新
                    return;
                }

                DefaultImplMessage latestMainMessage = ImMessageCache.getInstance(userId).getMsgByUuid(dialogId, newMessage.getMsgServerId(), newMessage.getUuid());
                if (latestMainMessage != null && latestMainMessage.isNotVisible(true)) {
                    return;
                }

                // A deleted-but-shown message is displayed without updateLastMsg, so completed is
                // not passed on this path.
                if (latestMainMessage != null && latestMainMessage.showDeleted() && !"REFERENCE".equals(latestMainMessage.getServerType())) {
                    ConversationRouter.getInstance(userId).showLastMsg(dialogId, true, latestMainMessage);
                    return;
                }
                ConversationRouter.getInstance(userId).updateLastMsg(dialogId, isNew, newMessage, msgList, completed);
            }
        }
    }

    /**
     * Overwrites any earlier flag for the key.
     */
    public void setUpdatingState(String key, boolean state) {
        cachedFlagsLock.writeLock().lock();
        try {
            cachedFlags.put(key, state);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            cachedFlagsLock.writeLock().unlock();
        }
    }


    /**
     * Empty ids are ignored. The lookup and display run on a background thread with a user check.
     */
    public void refreshLastMessage(String dialogId) {
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                Conversation conversation = ConversationRouter.getInstance(userId).getConversation(dialogId, false);
                if (conversation != null) {
                    DefaultImplMessage lastMessage = ImMessageCache.getInstance(userId).getLatestVisibleMsg(dialogId);
                    if (lastMessage != null) {
                        ChatMsgLoader.this.notifyMsgUpdated(dialogId, false, lastMessage, null);
                        DefaultImplMessage latestMainMessage = ImMessageCache.getInstance(userId).getLatestMainMsg(dialogId);
                        if (latestMainMessage != null && latestMainMessage.showDeleted() && !"REFERENCE".equals(latestMainMessage.getServerType())) {
                            ConversationRouter.getInstance(userId).showLastMsg(dialogId, false, latestMainMessage);
                        } else {
                            ConversationRouter.getInstance(userId).showLastMsg(dialogId, false, lastMessage);
                        }
                    } else {
                        ChatMsgLoader.this.refreshConversation(dialogId);
                    }
                }
            }
        }.setNeedCheckUser(true).start();
    }

    public void addPendingKey(String key) {
        currExecutingLock.writeLock().lock();
        try {
            dialogIds2.add(key);
        } finally {
            currExecutingLock.writeLock().unlock();
        }
    }

    /**
     * Creates the per-key set on first use; repeated ids collapse in the set.
     */
    public void addMsgIdForKey(String key, long msgId) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        HashSet<Long> msgIds = discussionSeqsByDialog.get(key);
        if (msgIds == null) {
            msgIds = new HashSet<>();
            discussionSeqsByDialog.put(key, msgIds);
        }
        msgIds.add(msgId);
    }

    /**
     * Duplicates are found by equals, so a task already pending is not added twice.
     */
    public void addRepeatLoadTask(LoadMsgFromChatWindowTask task) {
        LogUtils.debug(TAG, "addRepeatLoadMsgFromChatWindowTask(),loadMsgFromChatWindowTask:" + task);
        if (task == null) {
            return;
        }

        currExecutingPreLoadLock.writeLock().lock();
        try {
            if (!pendingPreLoadTasks.contains(task)) {
                pendingPreLoadTasks.add(task);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            currExecutingPreLoadLock.writeLock().unlock();
        }
        LogUtils.debug(TAG, "addRepeatLoadMsgFromChatWindowTask() finish");
    }

    public int getLoadTaskCount() {
        dialogFutureLock.readLock().lock();
        try {
            return loadTasksByDialog.size() + lastMsgTasksByKey.size();
        } finally {
            dialogFutureLock.readLock().unlock();
        }
    }

    /**
     * Null or sync-disabled conversations are ignored. The entry is created off the calling
     * thread, under the login sync task tag.
     */
    public void cacheConversation(Conversation conversation) {
        if (conversation == null || conversation.isSyncDisabled()) {
            return;
        }
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                if (!hasScheduleConversation(conversation.getDialogId())) {
                    MsgSyncTask task = new MsgSyncTask(userId, conversation);
                    conversationCachesLock.writeLock().lock();
                    try {
                        conversationCaches.put(conversation.getDialogId(), task);
                    } finally {
                        conversationCachesLock.writeLock().unlock();
                    }
                }
            }
        }.setTag(getInstance(userId).addSyncAfterLoginTaskName).setNeedCheckUser(true).start();
    }

    public int getPreloadTaskCount() {
        loadingTasksLock.readLock().lock();
        try {
            return loadingTasksByDialog.size();
        } finally {
            loadingTasksLock.readLock().unlock();
        }
    }

    public void addMsgChangeListener(RangeSyncTask rangeSyncTask) {
        if (rangeSyncTask == null) {
            return;
        }

        listenerLock.writeLock().lock();
        try {
            listeners.add(rangeSyncTask);
        } finally {
            listenerLock.writeLock().unlock();
        }
    }

    /**
     * Null here means an empty id, no entry, or a caught exception alike.
     */
    public Pair<Long, Boolean> getLoadState(String dialogId) {
        if (TextUtils.isEmpty(dialogId)) {
            return null;
        }
        conversationTimesLock.readLock().lock();
        try {
            if (!conversationLastTimes.containsKey(dialogId)) {
                return null;
            }
            return conversationLastTimes.get(dialogId);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        } finally {
            conversationTimesLock.readLock().unlock();
        }
    }

    public void addDecryptFuture(String dialogId, DecryptFuture future) {
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }
        decryptFuturesLock.writeLock().lock();
        try {
            HashSet<DecryptFuture> decryptFutureList = decryptFutures.get(dialogId);
            if (decryptFutureList == null) {
                decryptFutureList = new HashSet<>();
                decryptFutures.put(dialogId, decryptFutureList);
            }
            decryptFutureList.add(future);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            decryptFuturesLock.writeLock().unlock();
        }
    }

    /**
     * Returns the entry inserted first, because LinkedHashMap keeps insertion order and a put on
     * an existing key does not move it.
     */
    public LoadMsgFromChatWindowTask getFirstPreloadTask() {
        loadingTasksLock.readLock().lock();
        try {
            if (loadingTasksByDialog.isEmpty()) {
                return null;
            }

            for (Map.Entry<String, LoadMsgFromChatWindowTask> entry : loadingTasksByDialog.entrySet()) {
                return entry.getValue();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            loadingTasksLock.readLock().unlock();
        }
        return null;
    }

    /**
     * A dialog counts as loading if it is in either the window-load map or the last-message map.
     */
    public boolean hasLoadTask(String dialogId) {
        if (TextUtils.isEmpty(dialogId)) {
            return false;
        }
        dialogFutureLock.readLock().lock();
        try {
            return loadTasksByDialog.containsKey(dialogId) || lastMsgTasksByKey.containsKey(dialogId);
        } finally {
            dialogFutureLock.readLock().unlock();
        }
    }

    /**
     * Runs two loads at once and merges them. The background thread asks for limit + 1 with the
     * flag false, and this thread asks for maxLegalSeq with the flag true. The background side
     * gets at most 10 seconds. If it has not set a result by then, only the foreground result is
     * returned.
     */
    FetchResult loadWindowMessagesRetry(Conversation conversation, RowDiscussion discussion, long windowStartId, long locate, int startSeq, int limit, int maxLegalSeq, boolean forward, LoadMsgFromChatWindowTask.ChatWindowLoadType type) {
        ResultHolder holder = new ResultHolder();
        CountDownLatch latch = new CountDownLatch(1);
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // The one extra item is the overlap probe checked against the foreground list
                // before merging.
                holder.result = loadMessagesAround(conversation, discussion, windowStartId, locate, startSeq, limit + 1, false, forward, type, MsgManager.GetMsgFromServerType.common);
                String dd = "";
                for (DefaultImplMessage msg : holder.result.msgs) {
                    dd += "," + msg.getUuid() + "-" + msg.getBundleId();
                }
                latch.countDown();
            }
        }.start();

        FetchResult result2 = loadMessagesAround(conversation, discussion, windowStartId, locate, startSeq, maxLegalSeq, true, forward, type, MsgManager.GetMsgFromServerType.common);
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtils.logException(e);
        }

        // With an empty or null foreground result, no background messages are merged. Only the
        // finished flag carries over, and a null result stays null.
        if (result2 == null || result2.msgs.size() <= 0) {
            if (holder.result != null) {
                if (holder.result.finished) {
                    if (result2 != null) {
                        result2.finished = true;
                    }
                }
            }
        } else {
            String dd = "";
            for (DefaultImplMessage msg : result2.msgs) {
                dd += "," + msg.getUuid() + "-" + msg.getBundleId();
            }

            if (holder.result != null) {
                // A background error is copied onto the merged result and its messages are not
                // used.
                if (holder.result.error != null) {
                    result2.error = holder.result.error;
                } else {
                    if (holder.result.msgs != null && holder.result.msgs.size() > 0) {
                        // If the last background message is already in the foreground list, the
                        // two ranges meet and that extra boundary item is dropped. Otherwise lazy
                        // messages fill the gap. Background lazies go at the end. Failing that,
                        // foreground lazies go at the front one at a time, so [a, b] ends up as
                        // [b, a, ...].
                        if (result2.msgs.contains(holder.result.msgs.get(holder.result.msgs.size() - 1))) {
                            holder.result.msgs.remove(holder.result.msgs.size() - 1);
                        } else {
                            if (holder.result.getLazyMessages().size() > 0) {
                                holder.result.msgs.addAll(holder.result.getLazyMessages());
                            } else if (result2.getLazyMessages().size() > 0) {
                                for (DefaultImplMessage lazyMsg : result2.getLazyMessages()) {
                                    result2.msgs.add(0, lazyMsg);
                                }
                            }
                        }
                        // Background messages go before foreground ones. The LinkedHashSet drops
                        // repeats by equals/hashCode and keeps the first occurrence, so [1, 2, 3]
                        // + [3, 4] becomes [1, 2, 3, 4].
                        result2.msgs.addAll(0, holder.result.msgs);
                        LinkedHashSet msgSet = new LinkedHashSet(result2.msgs);
                        result2.msgs = new ArrayList(msgSet);
                    }

                    // The flags are combined: either side being finished or cancelled marks the
                    // merged result so.
                    if (holder.result.finished) {
                        result2.finished = true;
                    }
                    if (holder.result.cancelled) {
                        result2.cancelled = true;
                    }
                }
            }
        }
        return result2;
    }

    public void preloadConversation(Conversation conversation, boolean forceLoad) {
        if (conversation == null) {
            return;
        }
        // A later sort time gives a smaller value: sortTime 1000 gives Long.MAX_VALUE - 1000, and
        // 0 gives Long.MAX_VALUE. A negative sort time overflows to a negative value.
        long priority = Long.MAX_VALUE - conversation.getSortTime();
        new PriorityThreadPoolExecutor.PriorityTask<Object>(priority) {
            @Override
            public Object compute() {
                // Preload is skipped when the dialog already has a cached flag or a load task, and
                // while the depot holds 500 or more cached entries.
                if (!containsCachedFlag(conversation.getDialogId())
                        && !hasLoadTask(conversation.getDialogId())) {
                    if (Depot.getInstance(userId).currCacheNum() < 500) {
                        LoadMsgFromChatWindowTask task = Depot.getInstance(userId).getPreloadTask(conversation);
                        if (task != null) {
                            putChatWindowTask(conversation.getDialogId(), task, forceLoad);
                            loadPending(true);
                        }
                    }
                }
                // Sync caching is decided apart from the preload branch. It runs only when the
                // dialog has no scheduled sync and no recorded load state.
                if (!hasScheduleConversation(conversation.getDialogId()) && getLoadState(conversation.getDialogId()) == null) {
                    getInstance(userId).cacheConversation(conversation);
                }
                return null;
            }
        }.setPoolName(putLoadTaskPoolName).start();
    }

    /**
     * Maps windowStartId to locate, lastMsgSeq to startSeq and clickMsgSeq to limit, with
     * sessionListEvent always false.
     */
    FetchResult loadHistoryMessages(Conversation conversation, long lastMsgId, long windowStartId, int lastMsgSeq, int clickMsgSeq, boolean forward, LoadMsgFromChatWindowTask.ChatWindowLoadType type) {
        return loadMessagesBlocking(conversation, lastMsgId, windowStartId, lastMsgSeq, clickMsgSeq, forward, type, false);
    }

    /**
     * Runs asynchronously at priority 0. The two maps are cleared under separate locks, one after
     * the other, not atomically together.
     */
    public void removeLoadTasks(String dialogId) {
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }

        new PriorityThreadPoolExecutor.PriorityTask<Object>(0) {
            @Override
            public Object compute() {
                chatLock.writeLock().lock();
                try {
                    dialogTaskQueues.remove(dialogId);
                } finally {
                    chatLock.writeLock().unlock();
                }
                pendingTasksLock.writeLock().lock();
                try {
                    pendingTasksByDialog.remove(dialogId);
                } finally {
                    pendingTasksLock.writeLock().unlock();
                }
                return null;
            }
        }.setPoolName(putLoadTaskPoolName).start();
    }

    /**
     * Same merge as the windowed load. The background call gets startSeq + 1 where the foreground
     * call gets limit, so its last item can be tested for overlap.
     */
    FetchResult loadMessagesBlocking(Conversation conversation, long lastMsgId, long locate, int startSeq, int limit, boolean forward, LoadMsgFromChatWindowTask.ChatWindowLoadType type, boolean sessionListEvent) {
        ResultHolder holder = new ResultHolder();
        CountDownLatch latch = new CountDownLatch(1);
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                holder.result = loadMessagesFull(conversation, lastMsgId, locate, startSeq + 1, false, forward, type, MsgManager.GetMsgFromServerType.common, sessionListEvent, false, -1);
                latch.countDown();
            }
        }.start();

        FetchResult result2 = loadMessagesFull(conversation, lastMsgId, locate, limit, true, forward, type, MsgManager.GetMsgFromServerType.common, sessionListEvent, false, -1);
        // Waits for the background load only when the foreground call gave messages or no error. A
        // null result, or an error with no messages, returns at once and the background result is
        // never merged. This wait has no timeout.
        if (result2 != null && (result2.msgs.size() != 0 || result2.error == null)) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                LogUtils.logException(e);
            }

            if (holder.result != null) {
                if (holder.result.error != null) {
                    result2.error = holder.result.error;
                } else {
                    if (holder.result.msgs != null && holder.result.msgs.size() > 0) {
                        if (result2.msgs.contains(holder.result.msgs.get(holder.result.msgs.size() - 1))) {
                            holder.result.msgs.remove(holder.result.msgs.size() - 1);
                        } else {
                            if (holder.result.getLazyMessages().size() > 0) {
                                holder.result.msgs.addAll(holder.result.getLazyMessages());
                            } else if (result2.getLazyMessages().size() > 0) {
                                for (DefaultImplMessage lazyMsg : result2.getLazyMessages()) {
                                    result2.msgs.add(0, lazyMsg);
                                }
                            }
                        }
                        // Same ordering and de-duplication as the windowed load: background first,
                        // repeats removed, first occurrence kept.
                        result2.msgs.addAll(0, holder.result.msgs);
                        LinkedHashSet msgSet = new LinkedHashSet(result2.msgs);
                        result2.msgs = new ArrayList(msgSet);
                    }
                    if (holder.result.finished) {
                        result2.finished = true;
                    }
                    if (holder.result.cancelled) {
                        result2.cancelled = true;
                    }
                }
            }
        }
        return result2;
    }

    /**
     * Non-positive locate values are ignored.
     */
    public void removeLoadTask(String dialogId, long locate) {
        if (TextUtils.isEmpty(dialogId) || locate <= 0) {
            return;
        }

        pendingTasksLock.writeLock().lock();
        try {
            HashMap<Long, LoadMsgFromChatWindowTask> taskList = pendingTasksByDialog.get(dialogId);
            if (taskList != null) {
                taskList.remove(locate);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            pendingTasksLock.writeLock().unlock();
        }
    }

    /**
     * cancelWrite is stored as the dialog's updating flag before its window and keyed tasks are
     * removed.
     */
    public void resetMsgState(String dialogId, boolean cancelWrite) {
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }

        setUpdatingState(dialogId, cancelWrite);

        removeWindowTask(dialogId);
        removeTasksByKey(dialogId);
    }

    static class ResultHolder {
        FetchResult result;
    }
}
