package com.im.chat.message.imMsgCenter;

import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.database.search.SearchApi;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.zenlenix.utils.PriorityThreadPoolExecutor;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.AuxiliaryStorage;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.schedule.ScheduleMsgManager;
import com.im.chat.recent.ConversationRouter;
import com.im.common.CustomException.InvalidResultException;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.combined.CombinedMsgManager;
import com.im.chat.discussion.DiscussionManager;
import com.im.chat.discussion.DiscussionStore;
import com.im.chat.message.constant.MsgSignalStateEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.constant.SystemMsgTypeEnum;
import com.im.chat.message.imMsgCenter.EventManage.SignalEventHandle;
import com.im.chat.message.loader.LoaderService;
import com.im.chat.message.ttl.MessageTtlManager;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.qiuckreply.engine.QuickReplyMan;
import com.im.chat.recent.ChangeFlags;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.unread.UnreadManager;
import com.im.common.CustomException.DecryptTimeoutException;
import com.im.common.network.tcp.TcpClient;
import com.im.common.util.ImLogger;
import com.im.contact.LastSeenManager;
import com.im.model.message.ImContentData;
import com.im.model.message.SystemMsgContent;
import com.im.user.uinfo.UserAccountManager2;
import com.util.GsonHelper;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.RowDiscussionMapper;
import com.zenlenix.database.commonseparatetable.MsgRecord;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.database.message.msgstatistic.MsgRangeManager;
import com.zenlenix.database.message.msgstatistic.dbengine.MessageRange2;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.StringUtils2;
import im.Message;
import im.content.TextEntity;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ChatMsgLoader {
    public static String TAG = "e";

    /**
     * Prefixes joined into log tags so each loading path can be told apart: LOG_PREFIX marks page
     * loads in loadMessagesFull and putWindowTask, LSCD_PREFIX the scheduled-message load, and
     * WINDOW_PREFIX is appended after LOG_PREFIX in the window-task logs of putWindowTask.
     */
    public static String LOAD_DIALOG_PREFIX = "LD-";
    public static String LOG_PREFIX = "LD-";
    public static String LSCD_PREFIX = "LSCD-";
    public static String PRE_PREFIX = "PRE-";
    public static String WINDOW_PREFIX = "W-";

    static final int FIRST_PRIORITY = 1;
    static final int POOL_TYPE_WINDOW = 2;
    static final int SINGLE_POOL_SIZE = 1;
    /**
     * One loader per user id, created lazily in getInstance while holding the class lock. The key
     * -1 holds the loader most recently handed out for a non-positive id.
     */
    static HashMap<Long, ChatMsgLoader> INSTANCES = new HashMap<>();
    long userId;
    /**
     * Set by runNextPreLoadTask only when the task it starts came from the window queues
     * (pollPutTask), and cleared again after that task's execute returns. hasPendingTasks returns
     * it last, so the latch is held while such a task runs even though no collection lists it as
     * pending.
     */
    boolean executing;
    // 以下线程池名在构造时追加 userId
    private String putLoadTaskPoolName = "PUT_LOAD_TASK_POOL";
    private String preLoadPoolName = "PRE_LOAD_MSG_THREAD_POOL";
    private String loadMsgFromWindowPoolName = "LOAD_MSG_FROM_WINDOW_THREAD_POOL";
    public String loadLastMsgPoolName = "LOAD_LAST_MSG_THREAD_POOL";
    private String syncMsgPoolName = "SYNC_MSG_POOL";
    public String addSyncAfterLoginTaskName = "ADD_SYNC_AFTER_LOGIN_TASK";
    public String checkMsgUpdatingName = "CHECK_MSG_UPDATING";

    private String loadScheduleMsgsPoolName = "LOAD_SCHEDULE_MSGS_THREAD_POOL";
    /**
     * Set true by loadMsgsByRange and set false by runNextSyncTask when the sync queue turns out
     * empty; its value is logged as hasSyncFromServer.
     */
    public boolean running = false;

    /**
     * Number of sync tasks started by runNextSyncTask whose execute has not yet returned.
     * startSyncCheck starts no new chain while it is one or more, so normally a single sync chain
     * drains conversationCaches. cancelAllTasks resets it to zero.
     */
    AtomicInteger counter = new AtomicInteger(0);

    /**
     * Dialog ids whose last-message load returned without error, appended by addPendingKey
     * (duplicates are kept) and looked up by containsSyncedConversation; guarded by
     * currExecutingLock.
     */
    List<String> dialogIds2 = new ArrayList<>();

    /**
     * Guards dialogIds2 in addPendingKey, containsSyncedConversation and clearLoadedConversations,
     * and is also the lock held while isCurrExecutingLoadTaskMax reads the size of
     * currExecutingLoadTasks.
     */
    private final ReentrantReadWriteLock currExecutingLock = new ReentrantReadWriteLock();
    /**
     * Window tasks whose execute is running on the window pool. runNextWindowTask adds a task
     * before starting its thread and removes it after execute returns; loadPending starts no new
     * window chain once two are listed, and hasPendingTasks reports true while any is listed.
     */
    private final List<LoadMsgFromChatWindowTask> currExecutingLoadTasks = new ArrayList<>();


    /**
     * Guards currExecutingLoadTasks in addCurrExecutingLoadTask, removeCurrExecutingLoadTask,
     * clearExecutingLoadTasks and hasPendingTasks.
     */
    private final ReentrantReadWriteLock chatWindowTasksLock = new ReentrantReadWriteLock();
    /**
     * Preload-chain tasks whose execute is running; isCurrExecutingPreLoadTaskMax caps it at one,
     * and containCurrExecutingPreLoadTask compares new window tasks against it.
     */
    private final List<LoadMsgFromChatWindowTask> currExecutingPreLoadTasks = new ArrayList<>();
    /**
     * Window tasks that matched a running preload task (isSameTask). They are not executed
     * themselves; completePendingPreLoadTask hands them the running task's lastResult when it
     * finishes. hasPendingTasks reports true while any are parked.
     */
    private final List<LoadMsgFromChatWindowTask> pendingPreLoadTasks = new ArrayList<>();

    /**
     * Guards both preload lists. containCurrExecutingPreLoadTask takes the write side because it
     * calls addRepeatLoadTask, which locks the same write lock again; the reentrant write lock
     * allows that, while holding only the read side and then asking for the write lock would block
     * forever.
     */
    private final ReentrantReadWriteLock currExecutingPreLoadLock = new ReentrantReadWriteLock();

    /**
     * Dialog id to (time, isSync) records kept by putLatestLoadRecord, which only moves the time
     * forward. refreshUpdatedConversations queues a sync task for each dialog whose
     * lastMessageIdMax has passed the recorded time, and preloadConversation and
     * updateConversationVisibleRegion2 queue one only for dialogs without a record.
     */
    public HashMap<String, Pair<Long, Boolean>> conversationLastTimes = new HashMap<String, Pair<Long, Boolean>>();
    private final ReentrantReadWriteLock conversationTimesLock = new ReentrantReadWriteLock();

    /**
     * Single-count latch created by ensureSyncLatch when none is open and counted down by
     * releaseLatch once hasPendingTasks is false; latchLock guards replacing and reading it.
     */
    CountDownLatch loadLatch = null;
    ReentrantReadWriteLock latchLock = new ReentrantReadWriteLock();

    /**
     * Preload tasks keyed by dialog id in insertion order, filled by addWindowTask.
     * getFirstPreloadTask only peeks at the first entry; pollNextTask consumes it by calling
     * resetMsgState, which removes the dialog from this map and from the two maps below.
     */
    private final LinkedHashMap<String, LoadMsgFromChatWindowTask> loadingTasksByDialog = new LinkedHashMap<String, LoadMsgFromChatWindowTask>();
    private final ReentrantReadWriteLock loadingTasksLock = new ReentrantReadWriteLock();

    /**
     * Preload tasks put by putChatWindowTask for dialogs not routed to lastMsgTasksByKey;
     * getFirstLoadTask serves these only when lastMsgTasksByKey is empty.
     */
    private final LinkedHashMap<String, LoadMsgFromChatWindowTask> loadTasksByDialog = new LinkedHashMap<String, LoadMsgFromChatWindowTask>();

    /**
     * Preferred preload tasks: putChatWindowTask puts a task here when the dialog already has an
     * entry here, or when isNew is set and the dialog has no entry in loadTasksByDialog.
     * getFirstLoadTask returns from this map first.
     */
    private final LinkedHashMap<String, LoadMsgFromChatWindowTask> lastMsgTasksByKey = new LinkedHashMap<String, LoadMsgFromChatWindowTask>();

    /**
     * Guards loadTasksByDialog and lastMsgTasksByKey together, so the choice between them in
     * putChatWindowTask and the two reads in getFirstLoadTask each see a consistent pair.
     */
    private final ReentrantReadWriteLock dialogFutureLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock cachedFlagsLock = new ReentrantReadWriteLock();
    /**
     * Per-dialog boolean written by setUpdatingState: resetMsgState stores true for dialogs taken
     * by putWindowTask and false for dialogs polled by pollNextTask. getCachedFlag reads a missing
     * entry as false, and containsCachedFlag only asks whether an entry exists.
     */
    private final HashMap<String, Boolean> cachedFlags = new HashMap<String, Boolean>();
    /**
     * Per-dialog sets of DecryptFuture objects maintained by addDecryptFuture and
     * removeDecryptFuture; a dialog's key is dropped once its set is empty, so hasDecryptFutures
     * reports whether any dialog still has one.
     */
    private final Map<String, HashSet<DecryptFuture>> decryptFutures = new HashMap<String, HashSet<DecryptFuture>>();
    private final ReentrantReadWriteLock decryptFuturesLock = new ReentrantReadWriteLock();

    public LinkedHashSet<String> dialogIds = new LinkedHashSet<String>();
    /**
     * Per-dialog sets of message ids filled by addMsgIdForKey and checked by containsLoadedMsg;
     * removeSyncedConversation drops one dialog's set and cancelAllTasks drops all of them.
     */
    public HashMap<String, HashSet<Long>> discussionSeqsByDialog = new HashMap<String, HashSet<Long>>();
    /**
     * Guards dialogTaskQueues in putWindowTask, pollPutTask, hasPendingTasks, clearPreLoadQueues
     * and removeLoadTasks.
     */
    private final ReentrantReadWriteLock chatLock = new ReentrantReadWriteLock();

    /**
     * Per-dialog stacks of window tasks. putWindowTask pushes onto the front of its dialog's deque
     * and pollPutTask pops from the front, so the newest request of a dialog runs first;
     * pollPutTask serves the dialog entered into the map most recently.
     */
    private final HashMap<String, ArrayDeque<LoadMsgFromChatWindowTask>> dialogTaskQueues  = new LinkedHashMap<String, ArrayDeque<LoadMsgFromChatWindowTask>>();
    private final ReentrantReadWriteLock pendingTasksLock = new ReentrantReadWriteLock();
    /**
     * Window tasks that have a lastSyncTime and preferServer set, keyed by dialog and then by
     * lastSyncTime, so a later task with the same lastSyncTime replaces the earlier one.
     * pollPutTask only turns to these through pollDelayedLoadTask when dialogTaskQueues is empty.
     */
    private final HashMap<String, HashMap<Long, LoadMsgFromChatWindowTask>> pendingTasksByDialog  = new LinkedHashMap<String, HashMap<Long, LoadMsgFromChatWindowTask>>();

    /**
     * Sync tasks keyed by dialog id in insertion order; cacheConversation adds at most one per
     * dialog and pollScheduleConversation takes the oldest, so sync runs first-in first-out.
     */
    private final LinkedHashMap<String, MsgSyncTask> conversationCaches = new LinkedHashMap<String, MsgSyncTask>();
    private final ReentrantReadWriteLock conversationCachesLock = new ReentrantReadWriteLock();

    /**
     * Range sync listeners in insertion order; a task added twice is kept once by the set, and
     * pollPendingSyncItem removes and returns the oldest.
     */
    private final LinkedHashSet<RangeSyncTask> listeners = new LinkedHashSet<RangeSyncTask>();
    private final ReentrantReadWriteLock listenerLock = new ReentrantReadWriteLock();

    public ChatMsgLoader(long userId) {
        this.userId = userId;
        // Appending the user id keeps the pools of different accounts apart, so cancelAllTasks for
        // one account only clears that account's queues.
        putLoadTaskPoolName += userId;
        preLoadPoolName += userId;
        loadMsgFromWindowPoolName += userId;
        loadLastMsgPoolName += userId;
        syncMsgPoolName += userId;
        addSyncAfterLoginTaskName += userId;
        checkMsgUpdatingName += userId;
        loadScheduleMsgsPoolName += userId;

        // Every pool gets one thread except the window pool, which gets two, the same number
        // isCurrExecutingLoadTaskMax allows for running window tasks.
        ExecutorsManager.preparePriorityExecutor(putLoadTaskPoolName, 1);

        TaskRunner.setPoolSize(preLoadPoolName, 1);
        TaskRunner.setPoolSize(loadMsgFromWindowPoolName, 2);
        ExecutorsManager.preparePriorityExecutor(loadLastMsgPoolName, 1);
        TaskRunner.setPoolSize(syncMsgPoolName, 1);
        TaskRunner.setPoolSize(addSyncAfterLoginTaskName, 1);
        TaskRunner.setPoolSize(checkMsgUpdatingName, 1);
        TaskRunner.setPoolSize(loadScheduleMsgsPoolName, 1);
    }

    /**
     * Loads the scheduled messages of a dialog from ScheduleMsgManager, starts decryption for
     * those still encrypted and waits up to 20 seconds for it. An empty dialogId gives a result
     * with loadParamError. An empty list, a decryption timeout or an exception gives a result with
     * no messages assigned and no error set, so callers cannot tell those three apart by the error
     * field.
     */
    private FetchResult loadScheduledMessages(String dialogId) {
        if (TextUtils.isEmpty(dialogId)) {
            FetchResult messages = new FetchResult(false);
            messages.error = new InvalidResultException(LoadMsgFromChatWindowTask.InvalidResultCode.loadParamError);
            LogUtils.error2(LSCD_PREFIX, "handleLoadMsg param error,dialogId is empty");
            return messages;
        }

        FetchResult messages = new FetchResult(false);
        DecryptFuture future = new DecryptFuture(userId, dialogId, new LinkedHashSet<>(), MsgManager.GetMsgFromServerType.common);
        try {
            List<DefaultImplMessage> msgs = ScheduleMsgManager.getInstance(userId).getScheduledMessages(dialogId);
            long startT1 = System.currentTimeMillis();
            // The size check comes after decryptMessages because that call removes hidden messages
            // from msgs in place; a dialog whose scheduled messages are all hidden therefore
            // returns without waiting on the future.
            decryptMessages(msgs, future);
            LogUtils.debug(LSCD_PREFIX + "cost", "check local cost:" + (System.currentTimeMillis() - startT1));
            if (msgs.size() == 0) {
                return messages;
            }
            startT1 = System.currentTimeMillis();
            // finishCountDecrptNum is called after every decryptMessage call has been made against
            // this future and before get, the same order loadMessagesFull and loadDiscussionMsg
            // follow.
            future.finishCountDecrptNum();
            LogUtils.debug(LSCD_PREFIX + "cost", "finishCountDecrptNum cost:" + (System.currentTimeMillis() - startT1));
            boolean decryptOk = future.get(20L, TimeUnit.SECONDS);
            if (!decryptOk) {
                LogUtils.error2("load schedule msg but wait msg decrypt timeout");
                return messages;
            }
            messages.messages = msgs;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return messages;
    }

    /**
     * Orders by server id, then by sub id, and returns only -1, 0 or 1 instead of a subtraction,
     * so large long ids cannot overflow an int. Example: (5, sub 2) against (5, sub 7) gives -1;
     * (6, sub 0) against (5, sub 9) gives 1.
     */
    private static int compareMessages(DefaultImplMessage m1, DefaultImplMessage m2) {
        return m1.getMsgServerId() == m2.getMsgServerId() ? (m1.getSubId() == m2.getSubId() ? 0 : (m1.getSubId() - m2.getSubId() > 0 ? 1 : -1))
                : (m1.getMsgServerId() - m2.getMsgServerId() > 0 ? 1 : -1);
    }

    /**
     * Callback target of removeAitMsg. When updateUi is true it refreshes the mention view of the
     * dialog in the MsgCenter chosen by getCenterType, and when changed is also true it requests a
     * dialog sync for the single message id, narrowed to int.
     */
    private void markMessageRead(String dialogId, long msgDbId, boolean changed, Boolean updateUi) {
        if (updateUi) {
            MsgCenter.getInstance(userId, MsgManager.getCenterType(dialogId, msgDbId)).notifyUpdateAitView(dialogId);

            if (changed) {
                List<Integer> ids = new ArrayList<>();
                ids.add((int) msgDbId);
                MsgManager.getInstance(userId).requestDialogSync(dialogId, ids);
            }
        }
    }

    /**
     * Decides whether msg sorts at or after the conversation's recorded position: true when no
     * position is recorded (negative first message time), when the server id is larger, or when
     * the server id is equal and the sub id is at least getLastMessageTimeLocal. Example: first
     * time 120, local 2; message (120, sub 3) gives true, (119, sub 9) gives false. Null arguments
     * give false.
     */
    private static boolean isNewerThanLast(Conversation conv, DefaultImplMessage msg) {
        if (conv == null || msg == null) {
            return false;
        }

        if (conv.getFirstMessageTime() < 0) {
            return true;
        }

        if (conv.getFirstMessageTime() < msg.getMsgServerId()) {
            return true;
        } else if (conv.getFirstMessageTime() == msg.getMsgServerId() && conv.getLastMessageTimeLocal() <= msg.getSubId()) {
            return true;
        }
        return false;
    }

    /**
     * Used by processMessages to drop a message: only when connected and deleteLastMsg is false
     * does it remove the message from msgs, return true and, in the background, delete its search
     * index entry, delete it from the message cache and report it as removed. When offline or
     * deleteLastMsg is true it returns false and the message stays, so the caller goes on checking
     * it.
     */
    private boolean removeMessageAndIndex(final List<DefaultImplMessage> msgs, final DefaultImplMessage message, boolean deleteLastMsg) {
        if (NetworkUtils.isConnected() && !deleteLastMsg) {
            // Removal happens at once on the calling thread, so the caller's list no longer holds
            // the message when its loop continues; the store cleanup below runs later on the
            // common thread tag.
            msgs.remove(message);
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    try {
                        SearchApi.getInstance(userId).deleteByUuid(message.getDialogId(), message.getUuid());
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Mention-of-self and edited messages also have a copy in the special
                            // dialog, keyed by dialog id and uuid joined with an underscore; this
                            // runnable, handed to the main deleteMessage call, removes that copy
                            // too.
                            if (message.isAitSelf() || message.getEditMsgId() > 0) {
                                String dbId = ImMessageUtils.joinWithUnderscore(message.getDialogId(), message.getUuid());
                                MsgCenterHelper.getMessageCache(userId).deleteMessage(ConversationRouter.getConversationStore(userId).getSpecialDialogId(), dbId, (message.getTime() << 8), null);
                            }
                        }
                    };

                    MsgCenterHelper.getMessageCache(userId).deleteMessage(message.getDialogId(), message.getUuid(), message.getMsgServerId(), runnable);
                    // Passing the message as msgOld with bShow false makes handleMessageUpdate
                    // recompute the conversation's last message if this was it.
                    ChatMsgLoader.this.notifyMsgChanged(message.getDialogId(), false, null, message, null);
                }
            }.setTag("THREADS_MSG_COMMON").setNeedCheckUser(true).start();
            return true;
        }
        return false;
    }

    /** 按 isPreTask 选择预加载或窗口任务，执行数未满时启动下一个 */
    private void loadPending(boolean isPreTask) {
        // Preload and window tasks have separate caps: one running preload chain and two running
        // window tasks; at the cap, nothing new starts here and the queued task waits for a
        // running chain to reach it.
        if (isPreTask) {
            if (isCurrExecutingPreLoadTaskMax()) {
                return;
            } else {
                runNextPreLoadTask();
            }
        } else {
            if (isCurrExecutingLoadTaskMax()) {
                return;
            } else {
                runNextWindowTask();
            }
        }
    }

    public static ChatMsgLoader getInstance(long userid) {
        // A non-positive id still gets a working loader, but each call builds a new one with user
        // id -1 and overwrites the -1 entry, so two such callers never share queues or state.
        if (userid <= 0) {
            LogUtils.error("userid <= 0");
            ChatMsgLoader loader = new ChatMsgLoader(-1);
            synchronized (ChatMsgLoader.class) {
                INSTANCES.put(-1L, loader);
            }
            return loader;
        }

        // The existence check and the creation happen under the same class lock, so concurrent
        // callers for one id always receive the same instance.
        synchronized (ChatMsgLoader.class) {
            if (INSTANCES.get(userid) == null) {
                ChatMsgLoader loader = new ChatMsgLoader(userid);
                INSTANCES.put(userid, loader);
            }
            return INSTANCES.get(userid);
        }
    }

    /**
     * Takes the next window task: the front task of the dialog queue entered most recently,
     * falling back to the delayed tasks of pollDelayedLoadTask when no queue has one. Everything
     * runs under the chatLock write lock because the queue is popped and possibly removed from the
     * map in the same step.
     */
    private LoadMsgFromChatWindowTask pollPutTask() {
        chatLock.writeLock().lock();
        LoadMsgFromChatWindowTask task = null;
        try {
            if (!dialogTaskQueues.isEmpty()) {
                // 取最后加入的会话队列
                Map.Entry<String, ArrayDeque<LoadMsgFromChatWindowTask>> lastEntry = null;
                // A LinkedHashMap keeps first-insertion order and a later put on an existing key
                // does not move it, so the walk to the last entry finds the dialog whose queue was
                // created most recently, not the one pushed to last.
                for (Map.Entry<String, ArrayDeque<LoadMsgFromChatWindowTask>> entry : dialogTaskQueues.entrySet()) {
                    lastEntry = entry;
                }
                if (lastEntry != null) {
                    ArrayDeque<LoadMsgFromChatWindowTask> queue = lastEntry.getValue();
                    if (!queue.isEmpty()) {
                        try {
                            task = queue.pop();
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                    // Dropping the emptied queue lets the next call move on to the previous
                    // dialog; a later putWindowTask for this dialog then creates a fresh queue at
                    // the end of the map.
                    if (queue.isEmpty()) {
                        dialogTaskQueues.remove(lastEntry.getKey());
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            chatLock.writeLock().unlock();
        }
        return task == null ? pollDelayedLoadTask() : task;
    }

    /**
     * Picks the next preload-chain task when the window queues are empty: the first entry of
     * loadingTasksByDialog, otherwise the first of lastMsgTasksByKey or loadTasksByDialog. Those
     * getters only peek, so resetMsgState here is what removes the dialog's entries from all three
     * maps and sets its cached flag to false.
     */
    private LoadMsgFromChatWindowTask pollNextTask() {
        LoadMsgFromChatWindowTask task = getFirstPreloadTask();
        if (task == null) {
            task = getFirstLoadTask();
        }

        if (task != null) {
            resetMsgState(task.conversation.getNormalizedDialogId(), false);
        }

        return task;
    }

    public void releaseLatch() {
        // The latch is only released once no window or preload work remains; a call while tasks
        // are still queued or running does nothing, and the last finishing task's call releases
        // it.
        boolean canRelease = !hasPendingTasks();
        if (canRelease) {
            try {
                latchLock.writeLock().lock();
                // getLoadLatch takes the read lock of latchLock while this thread already holds
                // the write lock, which a ReentrantReadWriteLock permits for the writing thread.
                CountDownLatch latch = getLoadLatch();
                if (latch != null && latch.getCount() >= 1) {
                    latch.countDown();
                }
            } finally {
                latchLock.writeLock().unlock();
            }
        }
    }

    /**
     * Loads the newest 20 messages before getLastMessageIdMax on the last-message pool at the
     * given priority. Channel conversations (isChannelC5) go through loadMentionDialogMsgs, others
     * through loadMessages backwards. A result without error marks the dialog through
     * addPendingKey; the result is applied in every case, and applyLoadedMessages accepts null.
     */
    public void loadLastMessages(final Conversation conversation, int priority) {
        if (conversation == null) {
            return;
        }
        new PriorityThreadPoolExecutor.PriorityTask<Object>(priority) {
            @Override
            public Object compute() {
                FetchResult last;
                if (conversation.isChannelC5()) {
                    last = ChatMsgLoader.getInstance(userId).loadMentionDialogMsgs(conversation, conversation.getLastMessageIdMax(), 20, 0, LoadMsgFromChatWindowTask.ChatWindowLoadType.loadLast, MsgManager.GetMsgFromServerType.common);
                } else {
                    last = ChatMsgLoader.getInstance(userId).loadMessages(conversation, conversation.getLastMessageIdMax(), 0L, 20, false, false, LoadMsgFromChatWindowTask.ChatWindowLoadType.loadLast, MsgManager.GetMsgFromServerType.common);
                }
                if (last != null && last.error == null) {
                    ChatMsgLoader.getInstance(userId).addPendingKey(conversation.getNormalizedDialogId());
                }

                ChatMsgLoader.this.applyLoadedMessages(conversation, last);
                return null;
            }
        }.setPoolName(loadLastMsgPoolName).start();
    }

    /**
     * Picks the newest message of the loaded page that is not being media-edited, according to
     * Depot, and reports it as a new message if it sorts at or after the conversation's recorded
     * position. Example: page [A, B, C] with C under editing and B not picks B. If every message
     * is under editing the walk runs off the start and the last one read, index 0, is used anyway.
     */
    public void applyLoadedMessages(Conversation conversation, FetchResult result) {
        if (result != null && result.messages != null && result.messages.size() > 0) {
            int i = result.messages.size() - 1;
            DefaultImplMessage message = null;
            while (i >= 0) {
                message = result.messages.get(i);
                if (message != null) {
                    // An empty dialog id stops the search at the newest non-null message, without
                    // consulting Depot.
                    if (TextUtils.isEmpty(conversation.getNormalizedDialogId())) {
                        break;
                    }
                    AuxiliaryStorage.MediaEditingInfo editingInfo = Depot.getMediaEditingInfo((int) conversation.getUserId(), conversation.getNormalizedDialogId(), message.getUuid());
                    if (editingInfo == null || editingInfo.mediaEditingMessage == null) {
                        break;
                    }
                }
                i--;
            }
            if (message != null) {
                if (isNewerThanLast(conversation, message)) {
                    ChatMsgLoader.this.notifyMsgChanged(message.getDialogId(), true, message, null, null);
                }
                // update discussion info
                if (message.getDiscussionId() > 0) {
                    ChatMsgLoader.getInstance(userId).updateDiscussionMsgState(message.getDialogId(), message.getDiscussionId(), true, message, null);
                }
            }
        }
    }

    /**
     * Positional pass-through to loadDiscussionMsg: discussionId becomes beginMsgId, msgStart
     * becomes beginSubId, count becomes startSeq, window becomes maxNum, reload becomes the
     * forward flag and ascending the local-only flag; expand and excludeSub are false.
     */
    FetchResult loadMessagesAround(final Conversation info, RowDiscussion discussion, long discussionId, long msgStart, int count, int window, boolean reload, boolean ascending, LoadMsgFromChatWindowTask.ChatWindowLoadType chatWindowLoadType, MsgManager.GetMsgFromServerType getMsgFromServerType) {
        return loadDiscussionMsg(info, discussion, false, discussionId, msgStart, count, window, reload, ascending, chatWindowLoadType, getMsgFromServerType, false);
    }

    /**
     * Filters a loaded page in place and starts decryption for what remains. The walk runs from
     * the last index down, so removing entry i never shifts an unvisited one. Messages known as
     * deleted are dropped, expired TTL messages are marked deleted and cleaned up in the
     * background, and a chain of format checks sends unwanted messages to removeMessageAndIndex.
     * That call removes only when online and fromSync is false; otherwise the message stays and
     * the later checks still apply to it. Combined messages never reach the decryption step at the
     * end.
     */
    public void processMessages(List<DefaultImplMessage> messages,
                                DecryptFuture futures,
                                boolean fromSync) {
        if (messages == null) {
            return;
        }
        for (int i = messages.size() - 1; i >= 0; i--) {
            final DefaultImplMessage msg = messages.get(i);
            boolean isDeleted = ImMessageCache.getInstance(userId).isMsgDeleted(msg.getDialogId(), msg.getOriginMsgId(), msg.getUuid());
            if (isDeleted) {
                messages.remove(i);
                continue;
            }
            // Trigger time is compared in milliseconds and ttl is multiplied by 1000, so ttl is in
            // seconds. Example: trigger time 1,000,000 and ttl 30 expire once the server time
            // passes 1,030,000. Hidden messages are exempt from this check.
            if (!msg.isNotVisible(false)
                    && msg.getTtl() > 0
                    && msg.getTriggerTTLTime() > 0
                    && msg.getTriggerTTLTime() + msg.getTtl() * 1000 < TcpClient.getInstance(userId).getServerTime()) {
                // The deleted mark is set at once so the rest of the page sees it, while the store
                // cleanup runs later on the common thread tag; the message is skipped here but not
                // removed from the list.
                msg.setDeleted(true);
                new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {
                        ImMessageCache.getInstance(userId).deleteMsg(msg, -1, false, -1, true, true);
                        // Related system message ids are stored as a comma-separated list of
                        // numbers; each token is parsed as a long.
                        List<Long> systemPinOriginIds = new ArrayList<>();
                        String systemPinOriginIdsStr = msg.getRelatedSystemIds();
                        if (!TextUtils.isEmpty(systemPinOriginIdsStr)) {
                            String[] array1 = systemPinOriginIdsStr.split(",");
                            if (array1 != null && array1.length > 0) {
                                systemPinOriginIds = new ArrayList<>();
                                for (String systemPinOriginIdStr : array1) {
                                    systemPinOriginIds.add(Long.parseLong(systemPinOriginIdStr));
                                }
                            }
                        }
                        //相关的系统消息id为空时重新查询
                        if (systemPinOriginIds.size() == 0) {
                            systemPinOriginIds = ImMessageCache.getInstance(userId).removeRelatedSystemIds(msg.getDialogId(), msg.getMsgServerId());
                        }
                        // Each pin notice tied to the expired message is marked deleted and
                        // redisplayed; replies quoting that pin get the notice's content as their
                        // quoted content and are saved, followed by one reply-origin notification
                        // using the first reply's schedule flag.
                        if (systemPinOriginIds != null && systemPinOriginIds.size() > 0) {
                            for (Long systemPinOriginId : systemPinOriginIds) {
                                DefaultImplMessage systemMsg = ImMessageCache.getInstance(userId).markPinRelatedMsgDeleted(msg.getDialogId(), systemPinOriginId);
                                if (systemMsg != null) {
                                    MsgCenter.getInstance(userId, false).notifySystemPinContentUpdate(systemMsg.getDialogId(), systemMsg);
                                    List<DefaultImplMessage> msgReplyPinEntities = ImMessageCache.getInstance(userId).getReplyMsgs(false, msg.getDialogId(), systemPinOriginId);
                                    if (msgReplyPinEntities != null && msgReplyPinEntities.size() > 0) {
                                        for (DefaultImplMessage item : msgReplyPinEntities) {
                                            item.setReplyOrignContent(systemMsg.getContent());
                                            ImMessageCache.getInstance(userId).saveMsg(item);
                                        }
                                        MsgCenter.getInstance(userId, msgReplyPinEntities.get(0).isScheduleData()).notifyMsgReplyOriginContent(msg.getDialogId(), msgReplyPinEntities);
                                    }
                                }
                            }
                        }

                    }
                }.setTag("THREADS_MSG_COMMON").setNeedCheckUser(true).start();
                continue;
            }

            boolean shouldDelete = false;

            // Messages of server type "Unknown" are dropped when isFormatVersionSupported accepts
            // them.
            if ("Unknown".equals(msg.getServerType())) {
                if (MsgManager.isFormatVersionSupported(msg)) {
                    shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                    if (shouldDelete) {
                        continue;
                    }
                }
            }

            // Combined messages whose signal state is normal and whose message type is text are
            // dropped, again only when isFormatVersionSupported accepts them.
            if ("Combined".equals(msg.getServerType())
                    && MsgSignalStateEnum.normal.getValue() == msg.getMsgSignalStateEnum()
                    && MsgTypeEnum.text.equals(msg.getMsgTypeEnum())
                    && MsgManager.isFormatVersionSupported(msg)) {
                shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                if (shouldDelete) {
                    continue;
                }
            }

            //修正回复的老格式
            if ("Reply".equals(msg.getServerType())) {
                if (!TextUtils.isEmpty(msg.getReplyOrignContent())) {
                    ImContentData data = null;
                    try {
                        // Unparsable reply-origin JSON leaves data null, and the message then
                        // skips the whole reply check.
                        data = GsonHelper.getInstance().fromJson(msg.getReplyOrignContent(), ImContentData.class);
                    } catch (Exception ex) {
                    }
                    if (data != null && data.getData() != null && data.getData().getContent() != null && data.getData().getContent().size() > 0) {
                        ImContentData.DataBean.MessagesBean origin = data.getData().getContent().get(0);
                        if (origin != null) {
                            boolean isCombined = false;
                            byte[] blobOrigin = msg.getReplyOriginMsgPb();
                            if (blobOrigin != null) {
                                Message originMsg;
                                try {
                                    // The reply-origin bytes are parsed as a Message only to learn
                                    // whether the quoted message was of type COMBINED_MESSAGES; a
                                    // parse failure is logged and treated as not combined.
                                    originMsg = Message.parseFrom(blobOrigin);
                                    if (originMsg != null && originMsg.getType() == Message.Type.COMBINED_MESSAGES) {
                                        isCombined = true;
                                    }
                                } catch (InvalidProtocolBufferException e) {
                                    LogUtils.logException(e);
                                }
                            }

                            // 回复的原消息是combined类型时补上类型，避免显示老格式
                            if (!isCombined) {
                                if (TextUtils.isEmpty(origin.getType())) {
                                    // For a quoted message without a type, the quoted message's
                                    // content_format_ver is read from the cache; anything other
                                    // than an Integer counts as 0, so a missing value also falls
                                    // into the removal below. Example: version 8 removes, version
                                    // 9 keeps.
                                    int replayContentVer = 0;
                                    Object verResult = ImMessageCache.getInstance(userId).getMsgField(msg.getDialogId(), msg.getReplyOrignMsgId(), "content_format_ver");
                                    if (verResult instanceof Integer) {
                                        replayContentVer = (int) verResult;
                                    }
                                    if (replayContentVer <= 8) {
                                        shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                                        if (shouldDelete) {
                                            continue;
                                        }
                                    }
                                }
                            } else {
                                if (TextUtils.isEmpty(origin.getType())) {
                                    origin.setType("combined");
                                    msg.setReplyOrignContent(GsonHelper.getInstance().toJson(data));
                                }
                            }
                        }
                    }
                }
            }

            //过滤掉服务器下发但没有签名的消息
            if (msg.fromServerButNoSignature() && MsgManager.isFormatVersionSupported(msg)) {
                shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                if (shouldDelete) {
                    continue;
                }
            }

            // 格式版本为6时：转发消息把格式改回去，其余的移除
            if (msg.getContentFormatVer() == 6) {
                // Receipts are exempt; forwarded messages get format version 2 and stay; the rest
                // are removed under the usual online and version conditions.
                if (!msg.isReceipt()) {
                    if (msg.isForward()) {
                        msg.setContentFormatVer(2);
                    } else if (MsgManager.isFormatVersionSupported(msg)) {
                        shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                        if (shouldDelete) {
                            continue;
                        }
                    }
                }
            }

            //话题回复消息在会话模式下的兼容处理
            if (msg.getOriginSubId() <= 0) {
                // Applies only to top-level messages (originSubId at most 0). A normal-type
                // message in a discussion, not limited to the discussion view, whose discussion id
                // is at or above the conversation's next message id and which carries a mention,
                // is removed.
                Conversation right = ConversationRouter.getInstance(userId).getConversation(msg.getDialogId(), false);
                if (right != null) {
                    if (msg.getDiscussionId() > 0 && "Normal".equals(msg.getServerType()) && !msg.isShowInDiscussionOnly()) {
                        if (right.getNextMessageId() <= msg.getDiscussionId()) {
                            if (msg.isAitMsg(false)) {
                                if (MsgManager.isFormatVersionSupported(msg)) {
                                    shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                                    if (shouldDelete) {
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            //在本地过滤掉群聊中不属于话题的回复消息
            if (msg.getDiscussionId() > 0 || msg.getSessionTypeEnum() != SessionTypeEnum.Team) {

            } else {
                // Only reached for Team sessions with no discussion id: a message not shown only
                // in discussions, with no discussion sequence, not forwarded but replying to
                // another message (reply origin id above 0) is removed.
                if (!msg.isShowInDiscussionOnly() && msg.getDiscussionSeq() <= 0) {
                    //转发的话题不过滤
                    if (!msg.isForward()) {
                        if (msg.getReplyOrignMsgId() > 0) {
                            if (MsgManager.isFormatVersionSupported(msg)) {
                                shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                                if (shouldDelete) {
                                    continue;
                                }
                            }
                        }
                    }
                }
            }

            // 不是真实话题消息的删除掉
            if (msg.getDiscussionId() > 0) {
                // Messages carrying a discussion id are kept only if their extended data marks
                // them as a genuine discussion message.
                if (!msg.getExtendDataBean().genuineDiscussionMsg) {
                    if (MsgManager.isFormatVersionSupported(msg)) {
                        shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                        if (shouldDelete) {
                            continue;
                        }
                    }
                }
            }

            // A reply whose quoted message failed to decrypt is removed when the quoted server
            // content parses as a system message; a parse error keeps it.
            if (msg.getReplyOrignmsgSignalStateEnum() == MsgSignalStateEnum.decryptFail.getValue()) {
                try {
                    SystemMsgContent orignSystemMsg = GsonHelper.getInstance().fromJson(msg.getReplyOriginServerContent(), SystemMsgContent.class);
                    if (orignSystemMsg != null) {
                        if (MsgManager.isFormatVersionSupported(msg)) {
                            shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                            if (shouldDelete) {
                                continue;
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }

            //正文或说明里出现无效的自定义表情时屏蔽掉这条消息
            if (MsgSignalStateEnum.normal.getValue() == msg.getMsgSignalStateEnum()) {
                boolean fix = false;
                //正文
                if (msg.getMsgTypeEnum() == MsgTypeEnum.text
                        && msg.getLocalMsgContentBean() != null
                        && msg.getLocalMsgContentBean().getInnerTextEntityList() != null
                        && msg.getLocalMsgContentBean().getInnerTextEntityList().size() > 0) {
                    for (ImContentData.InnerTextEntity itm : msg.getLocalMsgContentBean().getInnerTextEntityList()) {
                        if (itm.type == TextEntity.Type.CUSTOM_EMOJI) {
                            // A custom emoji entity counts as invalid when its pack id or emoji id
                            // is negative; one such entity in the body or the caption is enough.
                            if (itm.custom_emoji_pack_id < 0 || itm.custom_emoji_id < 0) {
                                fix = true;
                                break;
                            }
                        }
                    }
                }
                //说明
                if (msg.hasCaption()
                        && msg.getCaptionBean().getInnerTextEntityList() != null
                        && msg.getCaptionBean().getInnerTextEntityList().size() > 0) {
                    for (ImContentData.InnerTextEntity itm : msg.getCaptionBean().getInnerTextEntityList()) {
                        if (itm.type == TextEntity.Type.CUSTOM_EMOJI) {
                            if (itm.custom_emoji_pack_id < 0 || itm.custom_emoji_id < 0) {
                                fix = true;
                                break;
                            }
                        }
                    }

                }
                if (fix && MsgManager.isFormatVersionSupported(msg)) {
                    shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                    if (shouldDelete) {
                        continue;
                    }
                }
            }

            if ("System".equals(msg.getServerType())) {
                //解密错误直接删掉消息
                if (StringUtils2.getStringResource(R.string.str_decrypt_fail).equals(msg.getContent())
                        || "ERROR_NO_IPK".equals(msg.getContent())) {
                    if (MsgManager.isFormatVersionSupported(msg)) {
                        shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                        if (shouldDelete) {
                            continue;
                        }
                    }

                }
                SystemMsgContent systemMsgParts = msg.getSystemMsgContent();
                if (systemMsgParts != null) {
                    // Pin notices without a pinned message id, and system messages of unknown
                    // type, are removed without the isFormatVersionSupported condition the other
                    // checks use.
                    if ((systemMsgParts.getType() == SystemMsgTypeEnum.messagePinned.getValue()
                            && systemMsgParts.getPinMessageId() <= 0)
                            || systemMsgParts.getType() == SystemMsgTypeEnum.unKnown.getValue()) {
                        shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                        if (shouldDelete) {
                            continue;
                        }
                    }
                    // Of this block and the clearing block below, one requires the pinned id to be
                    // at or above the conversation's next message id and the other requires it to
                    // be below, so for one conversation state only one of them applies. This one
                    // redoes the pin with its own DecryptFuture, not the shared one, then saves
                    // and redisplays the message.
                    if (systemMsgParts.getType() == SystemMsgTypeEnum.messagePinned.getValue()
                            && systemMsgParts.getPinMessageId() > 0
                            && systemMsgParts.isPinRelatedMsgLessThanBegin()) {
                        // 重新处理置顶消息并保存、通知更新
                        Conversation conversationT = ConversationRouter.getInstance(userId).getConversation(msg.getDialogId(), false);
                        if (conversationT != null) {
                            if (conversationT.getNextMessageId() <= systemMsgParts.getPinMessageId()) {
                                boolean isVisitorAccount = ConversationManager.isSpecialAccount(conversationT.getReadTime(), conversationT.isGroupChat());
                                MsgManager.getInstance(userId).handlePinMessage(msg, null, isVisitorAccount,
                                        new DecryptFuture(userId, conversationT.getNormalizedDialogId(), new LinkedHashSet<>(), MsgManager.GetMsgFromServerType.common),
                                        MsgManager.GetMsgFromServerType.common, true);
                                ImMessageCache.getInstance(userId).saveMsg(msg);
                                MsgCenter.getInstance(userId, msg.isScheduleData()).notifySystemPinContentUpdate(msg.getDialogId(), msg);
                            }
                        }
                    }

                    // 置顶的消息早于会话的起始消息时，清空置顶相关内容
                    if (systemMsgParts.getType() == SystemMsgTypeEnum.messagePinned.getValue()
                            && systemMsgParts.getPinMessageId() > 0) {
                        Conversation conversationT = ConversationRouter.getInstance(userId).getConversation(msg.getDialogId(), false);
                        if (conversationT != null) {
                            if (conversationT.getNextMessageId() > systemMsgParts.getPinMessageId()) {
                                systemMsgParts.setPinRelatedMsgContent("");
                                systemMsgParts.setPinRelatedContentSignature("");
                                systemMsgParts.setPinRelatedMsgLessThanBegin(true);
                            }
                        }
                    }

                    // 如果主题没有任何内容则过滤掉消息
                    if (systemMsgParts.getType() == SystemMsgTypeEnum.topicUpdated.getValue()) {
                        if (systemMsgParts.getCurrentTopicPB() == null && systemMsgParts.getOriginTopicPB() == null) {
                            shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                            if (shouldDelete) {
                                continue;
                            }
                        }
                    }
                    // 如果消息限制没有任何更新，则过滤掉这个消息
                    if (systemMsgParts.getType() == SystemMsgTypeEnum.messageLimitUpdated.getValue()) {
                        if (systemMsgParts.getMsgLimitDays() < 0 && systemMsgParts.getMsgLimitLength() < 0) {
                            shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                            if (shouldDelete) {
                                continue;
                            }
                        }
                    }
                    // 如果受限模式没有任何更新，则过滤掉这个消息
                    if (systemMsgParts.getType() == SystemMsgTypeEnum.restrictedModeUpdated.getValue()) {
                        if (systemMsgParts.getDialogFlags() == -1) {
                            shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                            if (shouldDelete) {
                                continue;
                            }
                        }
                    }

                }

            } else if ("Combined".equals(msg.getServerType())) {
                // Combined messages that already have child previews need no more work here and
                // are skipped.
                if (msg.getExtendDataBean().getCombinedChildPreviewDatas() != null
                        && msg.getExtendDataBean().getCombinedChildPreviewDatas().size() != 0) {
                    continue;
                }
                // 没有子消息预览时，加载合并消息的原始子消息并处理
                List<Message> includedMessages = null;
                try {
                    includedMessages = CombinedMsgManager.getInstance(userId)
                            .loadRawMessages(msg.getDialogId(), msg.getUuid());
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                if (includedMessages != null && includedMessages.size() > 0) {
                    // Raw children are re-handled only when some were loaded; the decryptFail flag
                    // tells handleCombinedMsg whether the parent's own decryption failed. In both
                    // branches the message then skips the decryption step below.
                    MsgManager.getInstance(userId).handleCombinedMsg(msg, null, MsgSignalStateEnum.decryptFail.getValue() == msg.getMsgSignalStateEnum(), includedMessages, null, null);
                }
                continue;
            }

            // Decryption is started when the signal state is decryptFail, or when the message is a
            // top-level item (originSubId 0) with null content that is not a hidden non-edit
            // message.
            if (msg.getMsgSignalStateEnum() == MsgSignalStateEnum.decryptFail.getValue()
                    || (!(msg.isNotVisible(false)
                    && !"Edit".equals(msg.getServerType()))
                    && msg.getContent() == null && msg.getOriginSubId() == 0)) {

                // Edit messages pointing at a related message decrypt their content as edit
                // content, tied to that related id.
                if (msg.getServerType().equals("Edit")
                        && msg.getRelated_message_id() > 0
                        && !TextUtils.isEmpty(msg.getOriginServerContent())) {
                    MsgManager.getInstance(userId).decryptMessage(
                            false,
                            SignalEventHandle.DecriptTypeEnum.editContentDecript,
                            msg,
                            msg.getRelated_message_id(),
                            msg.getOriginServerContent(),
                            msg.getFromUserId(),
                            msg.getExtendDataBean().signature,
                            msg.getDialogKeyVer(),
                            msg.getDialogKeyIter(),
                            msg.getSenderDeviceId(),
                            msg.getIver(),
                            false,
                            false,
                            futures
                    );
                } else if (!TextUtils.isEmpty(msg.getOriginServerContent())) {
                    // A visible, normal-state message with null content that points at a related
                    // message but has no edit id gets no decryption. If the related message is a
                    // non-empty Edit, the two are linked in the background instead; if it is not,
                    // nothing happens here.
                    boolean needFixEdit = msg.getContent() == null
                            && !msg.isNotVisible(false)
                            && msg.getMsgSignalStateEnum() == MsgSignalStateEnum.normal.getValue()
                            && msg.getRelated_message_id() > 0
                            && msg.getEditMsgId() <= 0;
                    if (needFixEdit) {
                        DefaultImplMessage relatedMsg = ImMessageCache.getInstance(userId).getMsgByServerIdOrDb(msg.getDialogId(), msg.getRelated_message_id());
                        if (relatedMsg != null
                                && relatedMsg.getServerType().equals("Edit")
                                && !TextUtils.isEmpty(relatedMsg.getContent())) {
                            final DefaultImplMessage finalRaw = msg;
                            final DefaultImplMessage finalRelated = relatedMsg;
                            new TaskRunner.ThreadTask() {
                                @Override
                                public void run() {
                                    MsgManager.getInstance(userId).linkRelatedMessages(
                                            finalRaw,
                                            finalRelated,
                                            false);
                                }
                            }.setTag("THREADS_MSG_COMMON").setNeedCheckUser(true).start();
                        }
                    } else {
                        MsgManager.getInstance(userId).decryptMessage(
                                false,
                                SignalEventHandle.DecriptTypeEnum.normlDecript,
                                msg,
                                -1,
                                msg.getOriginServerContent(),
                                msg.getFromUserId(),
                                msg.getExtendDataBean().signature,
                                msg.getDialogKeyVer(),
                                msg.getDialogKeyIter(),
                                msg.getSenderDeviceId(),
                                msg.getIver(),
                                false,
                                false,
                                futures
                        );
                    }
                }
            }

            // A quoted message that failed to decrypt is refilled for forwards and decrypted again
            // from the stored reply fields otherwise, registered on the same future as the message
            // itself.
            if (msg.getReplyOrignmsgSignalStateEnum() == MsgSignalStateEnum.decryptFail.getValue()) {
                if (msg.isForward()) {
                    MsgManager.getInstance(userId).fillReplyOrigin(msg);
                } else {
                    MsgManager.getInstance(userId).decryptMessage(
                            false,
                            SignalEventHandle.DecriptTypeEnum.replyOriginContentDecript,
                            msg,
                            -1,
                            msg.getReplyOriginServerContent(),
                            msg.getReplyOrignUserId() + "",
                            msg.getExtendDataBean().replySignature,
                            msg.getReplyOrignDialogKeyVer(),
                            msg.getReplyOrignDialogKeyIter(),
                            msg.getReplyOrignSenderDeviceId(),
                            msg.getReplyOrignIver(),
                            false,
                            false,
                            futures
                    );
                }

            }

        }
    }

    /**
     * Positional pass-through to loadDiscussionMsg: preLoad becomes expand, msgId beginMsgId,
     * discussionId beginSubId, stepCount startSeq, knownStepCount maxNum, pre the forward flag and
     * showInDiscussionOnly the local-only flag; excludeSub is false.
     */
    FetchResult buildLoadTask(Conversation conversation, RowDiscussion discuss, boolean preLoad, long msgId, long discussionId, int stepCount, int knownStepCount, boolean pre, boolean showInDiscussionOnly, LoadMsgFromChatWindowTask.ChatWindowLoadType loadType, MsgManager.GetMsgFromServerType getMsgFromServerType) {
        return loadDiscussionMsg(conversation, discuss, preLoad, msgId, discussionId, stepCount, knownStepCount, pre, showInDiscussionOnly, loadType, getMsgFromServerType, false);
    }

    /**
     * Lighter pass used for scheduled messages: restarts decryption for messages in the
     * decryptFail or decrypting state that still have server content, refills reply origins for
     * quoting messages, and removes hidden messages. The walk runs backwards so the removals do
     * not shift unvisited entries.
     */
    public void decryptMessages(List<DefaultImplMessage> messages, DecryptFuture futures) {
        if (messages == null) {
            return;
        }
        for (int i = messages.size() - 1; i >= 0; i--) {
            final DefaultImplMessage msg = messages.get(i);

            if (msg.getMsgSignalStateEnum() == MsgSignalStateEnum.decryptFail.getValue() || msg.getMsgSignalStateEnum() == MsgSignalStateEnum.decrypting.getValue()) {
                if (!TextUtils.isEmpty(msg.getOriginServerContent())) {
                    MsgManager.getInstance(userId).decryptMessage(
                            false,
                            SignalEventHandle.DecriptTypeEnum.normlDecript,
                            msg,
                            -1,
                            msg.getOriginServerContent(),
                            msg.getFromUserId(),
                            msg.getExtendDataBean().signature,
                            msg.getDialogKeyVer(),
                            msg.getDialogKeyIter(),
                            msg.getSenderDeviceId(),
                            msg.getIver(),
                            false,
                            false,
                            futures
                    );

                }

            }
            if (msg.getQuote_message_id() > 0) {
                MsgManager.getInstance(userId).fillReplyOrigin(msg);
            }

            // The hidden check comes after decryptMessage, so a removed message may still have
            // decryption running against the future.
            if (msg.isNotVisible(false)) {
                messages.remove(i);
            }
        }
    }

    /**
     * Loads a page of one discussion by discussion sequence number, in rounds over sequence
     * windows. Each round reads the discussion's rows from DiscussionStore, loads the matching
     * messages from the cache, rebuilds missing ones from synced records, filters them with
     * processMessages, asks the server for sequences still missing, then sorts and appends
     * messages to retMessages until maxNum, a sequence gap or an end is reached. The loop also
     * stops when the session goes offline. Afterwards it waits up to 3 seconds for decryption and
     * copies messages up to the first one that cannot be shown.
     */
    FetchResult loadDiscussionMsg(Conversation conversation, RowDiscussion discussion,
                                  boolean expand, long beginMsgId, long beginSubId, int startSeq,
                                  int maxNum, boolean forward, boolean notNetWork,
                                  LoadMsgFromChatWindowTask.ChatWindowLoadType loadMsgFromChatWindowType,
                                  MsgManager.GetMsgFromServerType getMsgFromServerType, boolean excludeSub) {
        if (conversation == null || discussion == null || startSeq < 0 || maxNum <= 0) {
            FetchResult fetchResult = new FetchResult(true);
            fetchResult.error = new Exception("load param error");
            LogUtils.error2("handleLoadDiscussionMsg load param error,conversation:" + conversation + ",discussion:" + discussion + ",startSeq:"
                    + startSeq + ",maxNum:" + maxNum);
            return fetchResult;
        }
        int originalMaxNum = -1;
        if (expand) {
            originalMaxNum = maxNum;
            // an expanded load scans ten times as many rows
            maxNum = 10 * maxNum;
        }
        // Negative starts are clamped: beginMsgId to 1, beginSubId to 0, and startSeq below 1 to
        // 1.
        if (beginMsgId < 0) {
            beginMsgId = 1;
        }
        if (beginSubId < 0) {
            beginSubId = 0;
        }
        if (startSeq < 1) {
            startSeq = 1;
        }
        int fromSeq = -1;
        int toSeq = -1;
        Throwable error = null;
        long lastMessageSequenceNo = 0;
        boolean isFinished = false;
        boolean isCancelled = false;
        boolean result = true;

        List<DefaultImplMessage> retMessages = new ArrayList<DefaultImplMessage>();
        FetchResult fetchResultFinal = new FetchResult(true);
        LinkedHashSet<DefaultImplMessage> relatedMsgList = new LinkedHashSet<>();
        DecryptFuture decryptFuture = new DecryptFuture(userId, conversation.getNormalizedDialogId(), relatedMsgList, getMsgFromServerType);
        Exception loadException = null;
        while (result) {
            try {
                if (!UserAccountManager2.getInstance().isSessionOnlineById(userId)) {
                    break;
                }
                if (forward) {
                    // Forward rounds move upward: the first starts at startSeq, later ones one
                    // past the previous window, and the loop stops once the previous window
                    // reached the discussion's total count.
                    if (fromSeq > 0) {
                        if (fromSeq >= discussion.getTotalCount()) {
                            break;
                        } else {
                            fromSeq = fromSeq + 1;
                        }
                    } else {
                        fromSeq = startSeq;
                    }
                    // read some extra sequences beyond the requested count
                    toSeq = fromSeq + maxNum + 20;
                    if (toSeq > discussion.getTotalCount()) {
                        toSeq = discussion.getTotalCount();
                    }
                } else {
                    // Backward rounds move downward: the first ends at startSeq, later ones one
                    // below the previous window, and the round whose start is clamped to 1 is the
                    // last one.
                    if (toSeq > 0) {
                        toSeq = toSeq - 1;
                    } else {
                        toSeq = startSeq;
                    }
                    fromSeq = toSeq - maxNum - 20;
                    if (fromSeq < 1) {
                        fromSeq = 1;
                    }
                    if (fromSeq == 1) {
                        result = false;
                    }
                }
                List<DefaultImplMessage> cacheMessages = new ArrayList<DefaultImplMessage>();
                List<DefaultImplMessage> dbMessages = new ArrayList<>();
                // Rows are selected for the discussion identified by getMinReadMessageId in the
                // current sequence window; each row yields an (updateTime, sequenceNo) pair used
                // to look messages up in the cache.
                List<RowDiscussionMapper> versions = DiscussionStore.getStore(userId).queryDiscussionRows(conversation.getNormalizedDialogId(), discussion.getMinReadMessageId(), fromSeq, toSeq);
                if (versions != null && versions.size() > 0) {
                    List<Pair<Long, Long>> ranges = new ArrayList<>();
                    for (RowDiscussionMapper rowDiscussionRelation : versions) {
                        // In an expanded load, rows with a positive sequenceNo are left out of the
                        // lookup.
                        if (expand && rowDiscussionRelation.sequenceNo > 0) {
                            continue;
                        }
                        ranges.add(new Pair<Long, Long>(rowDiscussionRelation.updateTime, rowDiscussionRelation.sequenceNo));
                    }
                    dbMessages = MsgCenterHelper.getMessageCache(userId).queryMsgsWithPairIds(conversation.getNormalizedDialogId(), ranges, null);
                    List<Long> blocks = new ArrayList<>();
                    // For dialogs LoaderService reports as loaded, ids known to exist between the
                    // first and last row's updateTime are taken from the second list of
                    // queryExistence; ids already present as main messages (subId at most 0) are
                    // removed so only absent ones are read from synced records.
                    if (LoaderService.isDialogLoaded(userId, conversation.getNormalizedDialogId())) {
                        long messageTimeStampMin = versions.get(0).updateTime;
                        long messageTimeStampMax = versions.get(versions.size() - 1).updateTime;
                        List<List<Long>> list = MsgRangeManager.getInstance(userId).queryExistence(conversation.getNormalizedDialogId(), new MessageRange2(messageTimeStampMin, messageTimeStampMax));
                        if (list != null && list.size() >= 1) {
                            blocks = list.get(1);
                        }
                        if (dbMessages != null && dbMessages.size() > 0) {
                            for (DefaultImplMessage m : dbMessages) {
                                if (m.getSubId() <= 0) {
                                    blocks.remove(Long.valueOf(m.getMsgServerId()));
                                }
                            }
                        }
                    }
                    List<MsgRecord> dbMessages2 = null;
                    if (blocks != null && blocks.size() > 0) {
                        dbMessages2 = LoaderService.queryByIds(userId, conversation.getNormalizedDialogId(), blocks);
                    }
                    // bindSyncDataToMsgs returns the rebuilt messages and a list of ids. The
                    // background task removes those ids from LoaderService and saves the rebuilt
                    // messages that have a positive sync id; the rebuilt messages are merged with
                    // the cache rows through a set, so a message present in both appears once.
                    Pair<List<DefaultImplMessage>, List<Long>> fromSyncMessages = MsgManager.getInstance(userId).bindSyncDataToMsgs(conversation, dbMessages2, decryptFuture, false, false);
                    if (fromSyncMessages != null && fromSyncMessages.first.size() > 0) {
                        final Pair<List<DefaultImplMessage>, List<Long>> pair = fromSyncMessages;
                        new TaskRunner.ThreadTask() {
                            @Override
                            public void run() {
                                if (pair.second.size() > 0) {
                                    LoaderService.removeDialogs(userId, conversation.getNormalizedDialogId(), pair.second);
                                }
                                List<DefaultImplMessage> first = new ArrayList<DefaultImplMessage>(pair.first);
                                if (first.size() > 0) {
                                    for (int i = first.size() - 1; i >= 0; i--) {
                                        DefaultImplMessage message = first.get(i);
                                        if (message.getSyncMsgId() <= 0) {
                                            first.remove(message);
                                        }
                                    }
                                }
                                if (first.size() > 0) {
                                    ImMessageCache.getInstance(userId).saveMsgs(first, true, false);
                                }
                            }
                        }.setTag(MsgManager.getInstance(userId).moveSyncMsgThreadTag).start();
                        Set<DefaultImplMessage> messages = new HashSet<DefaultImplMessage>(fromSyncMessages.first);
                        if (dbMessages != null && dbMessages.size() > 0) {
                            messages.addAll(dbMessages);
                        }
                        dbMessages = new ArrayList<DefaultImplMessage>(messages);
                    }
                }
                if (dbMessages != null && dbMessages.size() > 0) {
                    // Main messages (subId at most 0) are added to the future's relatedMsgList,
                    // and with excludeSub the sub messages are dropped before filtering.
                    for (int i = dbMessages.size() - 1; i >= 0; i--) {
                        DefaultImplMessage message = dbMessages.get(i);
                        if (message.getSubId() <= 0) {
                            decryptFuture.relatedMsgList.add(message);
                        }
                        if (excludeSub && message.getSubId() > 0) {
                            dbMessages.remove(message);
                        }
                    }
                    // The local-only flag is passed as fromSync, so a local-only load never
                    // removes messages through removeMessageAndIndex.
                    processMessages(dbMessages, decryptFuture, notNetWork);
                }

                // sequences of this range that are missing locally and must come from the server
                int serverFromSeq;
                int serverToSeq;
                if (!notNetWork) {
                    if (versions != null && versions.size() > 0) {
                        // The server range spans from the lowest to the highest sequence in the
                        // window with no local message, including any local ones in between.
                        // Example: window 10 to 15 with local sequences 10, 11 and 13 asks the
                        // server for 12 to 15. With no rows at all the whole window is requested.
                        Map<Object, Object> sequenceNOs = new HashMap<>();
                        if (dbMessages != null) {
                            for (DefaultImplMessage m : dbMessages) {
                                sequenceNOs.put(m.getDiscussionSeq(), null);
                            }
                        }
                        serverFromSeq = -1;
                        serverToSeq = -1;
                        for (int i = fromSeq; i <= toSeq; i++) {
                            if (!sequenceNOs.containsKey(i)) {
                                if (serverFromSeq < 0 || i < serverFromSeq) {
                                    serverFromSeq = i;
                                }
                                if (i > serverToSeq) {
                                    serverToSeq = i;
                                }
                            }
                        }
                    } else {
                        serverFromSeq = fromSeq;
                        serverToSeq = toSeq;
                    }
                } else {
                    serverFromSeq = -1;
                    serverToSeq = -1;
                }

                List<DefaultImplMessage> serverMessages = null;
                if (serverFromSeq > 0 && !notNetWork) {
                    if (serverToSeq < serverFromSeq) {
                        serverToSeq = serverFromSeq;
                    }

                    // The server call passes the sequence range through the limit and direction
                    // fields of GetMsgParams and the discussion id through dialogMsgId; the future
                    // is saved on MsgManager with true before the call and saved with false on
                    // every exit below.
                    MsgManager.SessionKey sessionKey = new MsgManager.SessionKey();
                    sessionKey.dialogId = conversation.getNormalizedDialogId();
                    sessionKey.sessionId = String.valueOf(conversation.getReadTime());
                    sessionKey.sessionType = conversation.isGroupChat() ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
                    MsgManager.GetMsgParams getMsgParams = new MsgManager.GetMsgParams();
                    getMsgParams.fetchType = getMsgFromServerType;
                    getMsgParams.dialogMsgId = discussion.getMinReadMessageId();
                    getMsgParams.limit = serverFromSeq;
                    getMsgParams.direction = serverToSeq;
                    getMsgParams.decryptFuture = decryptFuture;
                    ImLogger.log("2-getMsgFromServerType:" + getMsgFromServerType + ",loadMsgFromChatWindowType:" + loadMsgFromChatWindowType + ",fromseq:" + serverFromSeq + ",toseq:" + serverToSeq + ",decryptFuture:" + decryptFuture, false);
                    MsgManager.getInstance(userId).saveDecryptFuture(conversation.getNormalizedDialogId(), getMsgParams.decryptFuture, true);
                    FetchResult serverResult = IncomingMsgProcessor.getInstance(userId).listDiscussionMessages(sessionKey, getMsgParams);
                    if (serverResult != null) {
                        serverMessages = serverResult.messages;
                        error = serverResult.error;
                    }
                }

                if (dbMessages != null) {
                    cacheMessages.addAll(dbMessages);
                }
                if (serverMessages != null) {
                    cacheMessages.addAll(serverMessages);
                }
                // A round with no messages at all ends the load at once: the decryption wait and
                // the copy of retMessages below are skipped, and the result only carries the
                // server error.
                if (cacheMessages.size() == 0) {
                    ImLogger.log("1-getMsgFromServerType:" + getMsgFromServerType + ",loadMsgFromChatWindowType:" + loadMsgFromChatWindowType + ",fromSeq:" +
                            serverFromSeq + ",toSeq:" + serverToSeq + ",decryptFuture:" + decryptFuture + ",update:" + false, false);
                    if (notNetWork) {
                        LogUtils.error2("handleLoadDiscussionMsg only load local but load msg size 0");
                    }
                    MsgManager.getInstance(userId).saveDecryptFuture(conversation.getNormalizedDialogId(), decryptFuture, false);
                    fetchResultFinal.error = error;
                    return fetchResultFinal;
                }

                // remove duplicate records and sort
                Set<DefaultImplMessage> msgSet = new HashSet<DefaultImplMessage>(cacheMessages);
                List<DefaultImplMessage> sortedMsgs = new ArrayList<DefaultImplMessage>(msgSet);
                Collections.sort(sortedMsgs, new Comparator<DefaultImplMessage>() {

                    @Override
                    public int compare(DefaultImplMessage leftMsg, DefaultImplMessage rightMsg) {
                        long v1 = 0;
                        long v2 = 0;
                        if (leftMsg.getMsgServerId() == rightMsg.getMsgServerId()) {
                            v1 = leftMsg.getSubId();
                            v2 = rightMsg.getSubId();
                        } else {
                            v1 = leftMsg.getMsgServerId();
                            v2 = rightMsg.getMsgServerId();
                        }
                        // Ordering is by server id, then by sub id within one server id, the same
                        // order compareMessages gives.
                        return Long.compare(v1, v2);
                    }
                });
                final int sortedMsgsSize = sortedMsgs.size();
                // If the sorted messages do not reach both ends of the window, this round is the
                // last one. Example: window 10 to 35 whose first message has sequence 12 stops
                // after this round.
                if (sortedMsgsSize > 0) {
                    DefaultImplMessage msg1 = sortedMsgs.get(0);
                    DefaultImplMessage msg2 = sortedMsgs.get(sortedMsgs.size() - 1);
                    if (msg1.getDiscussionSeq() > fromSeq || msg2.getDiscussionSeq() < toSeq) {
                        result = false;
                    }
                }
                if (forward) {
                    for (int i = 0; i < sortedMsgs.size(); i++) {
                        DefaultImplMessage msg = sortedMsgs.get(i);
                        long appendTime = msg.getMsgServerId();
                        // Forward rounds skip messages before the begin position (lower server id,
                        // or same server id with lower sub id).
                        if (!((appendTime == beginMsgId && msg.getSubId() < beginSubId) || msg.getMsgServerId() < beginMsgId)) {
                            // When jumping to a sub message, the earlier members of its bundle are
                            // collected into the lazy list, newest first, until a different bundle
                            // id appears.
                            if (LoadMsgFromChatWindowTask.ChatWindowLoadType.commonJump == loadMsgFromChatWindowType && beginSubId > 0 && (msg.getMsgServerId() == beginMsgId && msg.getSubId() == beginSubId && !TextUtils.isEmpty(msg.getBundleId()))) {
                                for (int k = i - 1; k >= 0; k--) {
                                    RowImMessage sub = sortedMsgs.get(k);
                                    if (msg.getBundleId().equals(sub.getBundleId())) {
                                        ((List) fetchResultFinal.getLazyMessages()).add(sub);
                                    } else {
                                        break;
                                    }
                                }
                            }
                            // With an error or a local-only load, the first accepted message must
                            // be the begin message; if it already lies past it, the begin message
                            // is missing and the load stops.
                            if (lastMessageSequenceNo <= 0 && (error != null || notNetWork)) {
                                if (msg.getMsgServerId() > beginMsgId
                                        || (appendTime == beginMsgId && msg.getSubId() > beginSubId)) {
                                    result = false;
                                    break;
                                }
                            }
                            // Example of the gap rule: sequences 10, 11, 13 accept 10 and 11, then
                            // stop at 13.
                            if (lastMessageSequenceNo <= 0 || msg.getDiscussionSeq() <= lastMessageSequenceNo + 1) {
                                lastMessageSequenceNo = msg.getDiscussionSeq();
                            } else {
                                // a gap in the sequence numbers ends this load
                                result = false;
                                break;
                            }

                            // Hidden messages, system messages under excludeSub and messages of
                            // another discussion are not returned, but those of this discussion
                            // still move the end flags forward.
                            if (msg.isNotVisible(false) ||
                                    (excludeSub && "System".equals(msg.getServerType())) ||
                                    msg.getDiscussionId() != discussion.getMinReadMessageId()) {
                                if (msg.getDiscussionId() == discussion.getMinReadMessageId()) {
                                    // isFinished is true when the message has sequence at most 1
                                    // or its server id is at most the conversation's next message
                                    // id; isCancelled is true when its sequence reaches the
                                    // discussion's total count.
                                    isFinished = (!(msg.getDiscussionSeq() > 1 && msg.getMsgServerId() > conversation.getNextMessageId()));
                                    isCancelled = msg.getDiscussionSeq() >= discussion.getTotalCount();
                                }
                                continue;
                            }

                            boolean bundleIdIsEqual = (!TextUtils.isEmpty(msg.getBundleId()) && retMessages.size() > 0 && msg.getBundleId().equals(retMessages.get(retMessages.size() - 1).getBundleId())) ? true : false;
                            // Once maxNum messages are held, more are taken only while they
                            // continue the bundle of the last one added, so a bundle is never cut
                            // in half.
                            if (retMessages.size() < maxNum || bundleIdIsEqual) {

                            } else {
                                result = false;
                                break;
                            }

                            retMessages.add(msg);

                            isFinished = (!(msg.getDiscussionSeq() > 1 && msg.getMsgServerId() > conversation.getNextMessageId()));
                            isCancelled = msg.getDiscussionSeq() >= discussion.getTotalCount();
                        }
                    }
                } else {
                    for (int i = sortedMsgs.size() - 1; i >= 0; i--) {
                        DefaultImplMessage msg = sortedMsgs.get(i);
                        // Backward rounds skip messages after the begin position, except in
                        // loadLast mode, which takes the window from its newest message.
                        if (LoadMsgFromChatWindowTask.ChatWindowLoadType.loadLast == loadMsgFromChatWindowType || !((msg.getMsgServerId() == beginMsgId && msg.getSubId() > beginSubId) || msg.getMsgServerId() > beginMsgId)) {

                        } else {
                            continue;
                        }
                        if (LoadMsgFromChatWindowTask.ChatWindowLoadType.commonJump == loadMsgFromChatWindowType && beginSubId > 0 && (msg.getMsgServerId() == beginMsgId && msg.getSubId() == beginSubId && !TextUtils.isEmpty(msg.getBundleId()))) {
                            for (int k = i + 1; k < sortedMsgs.size(); k++) {
                                RowImMessage sub = sortedMsgs.get(k);
                                if (msg.getBundleId().equals(sub.getBundleId())) {
                                    ((List) fetchResultFinal.getLazyMessages()).add(sub);
                                } else {
                                    break;
                                }
                            }
                        }
                        // With an error or a local-only load, the first accepted message must be
                        // the begin message; one already below it means the begin message is
                        // missing and the load stops.
                        if (lastMessageSequenceNo <= 0 && (error != null || notNetWork)) {
                            if (msg.getMsgServerId() < beginMsgId
                                    || (msg.getMsgServerId() == beginMsgId && msg.getSubId() < beginSubId)) {
                                result = false;
                                break;
                            }
                        }
                        // Mirror of the forward gap rule: each accepted sequence may be at most
                        // one below the previous. Example: 20, 19, 17 stops at 17.
                        if (lastMessageSequenceNo <= 0 || msg.getDiscussionSeq() >= lastMessageSequenceNo - 1) {
                            lastMessageSequenceNo = msg.getDiscussionSeq();
                        } else {
                            // a gap in the sequence numbers ends this load
                            result = false;
                            break;
                        }
                        boolean isHiddenMessage = msg.isNotVisible(false);
                        if (isHiddenMessage ||
                                (excludeSub && "System".equals(msg.getServerType())) ||
                                msg.getDiscussionId() != discussion.getMinReadMessageId()) {

                            if (msg.getDiscussionId() == discussion.getMinReadMessageId()) {
                                isFinished = (!(msg.getDiscussionSeq() > 1 && msg.getMsgServerId() > conversation.getNextMessageId()));
                                isCancelled = msg.getDiscussionSeq() >= discussion.getTotalCount();
                            }
                            continue;
                        }
                        boolean bundleIdIsEqual = false;
                        if (!TextUtils.isEmpty(msg.getBundleId()) && retMessages.size() > 0 && msg.getBundleId().equals(retMessages.get(0).getBundleId())) {
                            bundleIdIsEqual = true;
                        }

                        // In an expanded load originalMaxNum counts the requested messages down,
                        // so the scan of ten times maxNum rows still returns at most the requested
                        // number. Example: a request for 5 scans 50 rows and stops after 5 new
                        // messages. Messages continuing the bundle of the oldest one held are
                        // always added.
                        boolean needReturn = (expand && originalMaxNum <= 0) || retMessages.size() >= maxNum ? true : false;
                        if (needReturn && !bundleIdIsEqual) {
                            result = false;
                            break;
                        }

                        retMessages.add(0, msg);
                        if (expand && !bundleIdIsEqual) {
                            originalMaxNum = originalMaxNum - 1;
                        }

                        isFinished = (!(msg.getDiscussionSeq() > 1 && msg.getMsgServerId() > conversation.getNextMessageId()));
                        isCancelled = msg.getDiscussionSeq() >= discussion.getTotalCount();
                    }
                }
                // the next round continues from the far end of this range
                int previousFromSeq = fromSeq;
                fromSeq = toSeq;
                toSeq = previousFromSeq;
            } catch (Exception e) {
                loadException = e;
                break;
            }
        }

        if (loadException == null) {
            try {
                decryptFuture.finishCountDecrptNum();
                // The wait here is 3 seconds, unlike the 20 seconds of loadMessagesFull; on
                // timeout the result carries only the error and no messages.
                boolean bFullMsgDecrypt = decryptFuture.get(3, TimeUnit.SECONDS);
                if (!bFullMsgDecrypt) {
                    ImLogger.log("3-getMsgFromServerType:" + getMsgFromServerType + ",loadMsgFromChatWindowType:" + loadMsgFromChatWindowType + ",decryptFuture:" + decryptFuture + ",update:" + false, false);
                    LogUtils.error2("load discussion msg but wait msg decrypt timeout");
                    MsgManager.getInstance(userId).saveDecryptFuture(conversation.getNormalizedDialogId(), decryptFuture, false);
                    fetchResultFinal.error = error;
                    return fetchResultFinal;
                }

                boolean indexListComplete = true;
                // Backward copying starts from the newest message and stops at the first that
                // cannot be shown, unless it has no bundle id and is one of the two newest, in
                // which case it is still copied. A stop clears isFinished, because older messages
                // were cut off.
                if (!forward) {
                    for (int i = retMessages.size() - 1; i >= 0; i--) {
                        DefaultImplMessage msg = retMessages.get(i);
                        if (!msg.msgCanShowForSignal()) {
                            indexListComplete = TextUtils.isEmpty(msg.getBundleId()) && (i >= (retMessages.size() - 2)) ? true : false;
                            if (!indexListComplete) {
                                isFinished = false;
                                break;
                            }
                        }
                        fetchResultFinal.messages.add(0, msg);
                    }
                } else {
                    // Forward copying mirrors this from the oldest message, letting an unbundled,
                    // unshowable message through only at index 0 or 1; a stop clears isCancelled.
                    for (int i = 0; i < retMessages.size(); i++) {
                        DefaultImplMessage msg = retMessages.get(i);
                        if (!msg.msgCanShowForSignal()) {
                            indexListComplete = TextUtils.isEmpty(msg.getBundleId()) && i <= 1 ? true : false;
                            if (!indexListComplete) {
                                isCancelled = false;
                                break;
                            }
                        }
                        fetchResultFinal.messages.add(msg);
                    }
                }

                fetchResultFinal.error = error;
                fetchResultFinal.finished = isFinished;
                fetchResultFinal.cancelled = isCancelled;
                // An empty, error-free, online load that was not cut short means the end in the
                // load direction was reached: cancelled for forward loads, finished for backward
                // ones.
                if (fetchResultFinal.error == null && (fetchResultFinal.messages == null || fetchResultFinal.messages.size() <= 0) && indexListComplete && !notNetWork && forward) {
                    fetchResultFinal.cancelled = true;
                }
                if (fetchResultFinal.error == null && (fetchResultFinal.messages == null || fetchResultFinal.messages.size() <= 0) && indexListComplete && !notNetWork && !forward) {
                    fetchResultFinal.finished = true;
                }
                return fetchResultFinal;
            } catch (Exception e) {
                loadException = e;
            }
        }

        // Reached only after an exception; the result returned still holds no messages, and the
        // future is saved with false as on the other failure paths.
        LogUtils.logException(loadException);
        ImLogger.log("4-getMsgFromServerType:" + getMsgFromServerType + ",loadMsgFromChatWindowType:" + loadMsgFromChatWindowType + ",decryptFuture:" + decryptFuture + ",update:" + false, false);
        MsgManager.getInstance(userId).saveDecryptFuture(conversation.getNormalizedDialogId(), decryptFuture, false);
        return fetchResultFinal;
    }

    // Runs the next sync task when the loader is idle and no sync task is counted as running.
    void startSyncCheck() {
        // Runs under the addSyncAfterLoginTaskName tag, whose pool has one thread, the same tag
        // cacheConversation uses, so checks and queue additions made through it do not run at
        // once.
        new TaskRunner.ThreadTask()
        {
            @Override
            public void run() {
                if (ChatMsgLoader.getInstance(userId).isIdle()) {
                    if (1 <= counter.get()) {
                        return;
                    }
                    runNextSyncTask();
                }
            }
        }.setTag(addSyncAfterLoginTaskName).start();
    }

    /**
     * Plain page load: the start message is not forced into the result, sub messages are kept, and
     * loading forward stops at the conversation's getLastMessageIdMax.
     */
    public FetchResult loadMessages(Conversation conversation, long startMsgId, long startSubId, int maxNum, boolean forward, boolean localonly, LoadMsgFromChatWindowTask.ChatWindowLoadType loadType, MsgManager.GetMsgFromServerType getMsgFromServerType) {
        return loadMessagesFull(conversation, startMsgId, startSubId, maxNum, forward, localonly, loadType, getMsgFromServerType, false, false, -1L);
    }

    public void clearPendingTasks()
    {
        // Both maps are cleared under one lock hold, so getFirstLoadTask never sees one emptied
        // and the other not.
        dialogFutureLock.writeLock().lock();
        try {
        loadTasksByDialog.clear();
        lastMsgTasksByKey.clear();
        }finally {
            dialogFutureLock.writeLock().unlock();
        }
    }

    // Loads a page of messages starting at startMsgId: local messages first, missing ids from the server,
    // then waits for decryption before filling the result.
    public FetchResult loadMessagesFull(Conversation conversation, long startMsgId, long startSubId, int maxNum, boolean forward, boolean localonly, LoadMsgFromChatWindowTask.ChatWindowLoadType loadType, MsgManager.GetMsgFromServerType getMsgFromServerType, boolean includeStartMsgId, boolean getAllSubMsgs, long endMaxMsgId){
        FetchResult handleResult=new FetchResult(false);
        long entertime = System.currentTimeMillis();
        // A null conversation, a negative start id or a non-positive maxNum gives a result with
        // loadParamError and no messages.
        if(conversation==null||startMsgId<0||maxNum<=0){
            handleResult.error=new InvalidResultException(LoadMsgFromChatWindowTask.InvalidResultCode.loadParamError);
            LogUtils.warn(LOG_PREFIX,"handleLoadMsg param error,conversation"+conversation+",startMsgId:"+startMsgId+",maxNum:"+maxNum);
            return handleResult;
        }

        // Quick-reply dialogs only return the reply messages and sub messages
        if(QuickReplyHelper.isDialogTag(conversation.getNormalizedDialogId())){
            List<DefaultImplMessage> messages= new ArrayList<>();
            List<DefaultImplMessage> quickMsgs= ImMessageCache.getInstance(userId).getQuickReplyMsgs(conversation.getNormalizedDialogId());
            if(quickMsgs!=null&&quickMsgs.size()>0){
                List<Long> ids= QuickReplyMan.getInstance(userId).getReplyIds(QuickReplyHelper.fromDialogTag(conversation.getNormalizedDialogId()));
                for(DefaultImplMessage msg:quickMsgs){
                    // Sub messages are always kept; a main message is kept only when its server id
                    // is in the reply id list. Finished and cancelled are both set so callers load
                    // no further pages.
                    if(ids!=null&&ids.contains(msg.getMsgServerId())||msg.getSubId()>0){
                        messages.add(msg);
                    }
                }
            }
            FetchResult result=new FetchResult(false);
            result.messages=messages;
            result.finished=true;
            result.cancelled=true;
            return result;
        }

        // A negative startSubId is treated as 0, the main message of the start id.
        if(startSubId<0)
            startSubId=0;
        final long finalStartMsgId = startMsgId;

        // A positive endMaxMsgId replaces the conversation's getLastMessageIdMax as the upper
        // limit of forward loading.
        long lastMsgIdMax=endMaxMsgId>0?endMaxMsgId:conversation.getLastMessageIdMax();

        final List<DefaultImplMessage> result=new ArrayList<>();
        final DecryptFuture finalDecryptFuture = new DecryptFuture(userId, conversation.getNormalizedDialogId(), new LinkedHashSet<>(), getMsgFromServerType);

            // State carried across rounds: begin and end bound the current id window,
            // lastMsgIdInterval is the last server id accepted (for gap detection), minstartId and
            // maxendId the lowest and highest ids scanned, beginTaskId the bundle id of the start
            // message, and needLoadMore whether another round may run.
            long minSeq=-1;
            long lastMsgIdInterval=0;
            long begin=-1;
            long end = -1;
            long minstartId = -1;
            long maxendId = -1;
            boolean finished = false;
            boolean canceled = false;
            Throwable error = null;
            String beginTaskId = null;
            boolean needLoadMore=true;

        // Only a dialog that already has an entry in dialogMaxIds gets it reset to one below the
        // conversation's next message id; no entry is created here.
        if(ImMessageCache.getInstance(userId).dialogMaxIds.containsKey(conversation.getNormalizedDialogId())){
            ImMessageCache.getInstance(userId).dialogMaxIds.put(conversation.getNormalizedDialogId(),conversation.getNextMessageId()-1);
        }
        while (true) {
                try{
                    // A round runs only while needLoadMore is set and the session is online;
                    // otherwise, or after break load once a forward load reaches lastMsgIdMax,
                    // control falls through to the decryption wait and the copy of results.
                    load:
                    if(needLoadMore && UserAccountManager2.getInstance().isSessionOnlineById(userId)){
                        // Forward windows: the first starts at the start id, later ones one past
                        // the previous end; each spans maxNum ids, plus 15 when the start message
                        // is not forced in, capped at lastMsgIdMax. Example: start 100, maxNum 20
                        // gives 100 to 135, then 136 to 171.
                        if(forward){
                            if(end>0){
                                if(end>=lastMsgIdMax){
                                    break load;
                                }else{
                                    begin=end+1;
                                }
                            }else{
                                begin=finalStartMsgId;
                            }
                            if(includeStartMsgId) {
                                end=begin+maxNum;
                            } else {
                                end=begin+maxNum+15;
                            }
                            if(end>lastMsgIdMax){
                                end=lastMsgIdMax;
                            }
                        }else{
                            // Backward windows end at the start id, later one below the previous
                            // begin, and are floored at the conversation's next message id; the
                            // round that reaches that floor is the last. Example: start 100,
                            // maxNum 20, next id 80 gives 80 to 100 and no further round.
                            if(begin>0){
                                end=begin-1;
                            }else{
                                end=finalStartMsgId;
                            }
                            if(includeStartMsgId) {
                                begin = end - maxNum;
                            } else {
                                begin = end - maxNum - 15;
                            }
                            long userNextMessageId = conversation.getNextMessageId();
                            if (begin < userNextMessageId) {
                                begin = userNextMessageId;
                            }
                            if (begin == userNextMessageId) {
                                needLoadMore = false;
                            }
                        }

                        long start=System.currentTimeMillis();
                        List<DefaultImplMessage> restlt=new ArrayList<>();
                        List<DefaultImplMessage> localResult=null;

                        // The cache is only read for conversations with a positive first message
                        // time, or for quick-reply dialogs.
                        if(conversation.getFirstMessageTime()>0||QuickReplyHelper.isDialogTag(conversation.getNormalizedDialogId())){
                            start=System.currentTimeMillis();
                            localResult=ImMessageCache.getInstance(userId).getMsgsInServerIdRange(conversation.getNormalizedDialogId(), begin, end);
                            LogUtils.debug(LOG_PREFIX+"cost","handleloadmsg getMsgs local cost:"+(System.currentTimeMillis()-start)+",fromid toId:"+begin+"-"+end+",dialogid:"+conversation.getNormalizedDialogId());
                        }
                        if(!QuickReplyHelper.isDialogTag(conversation.getNormalizedDialogId())){
                            List<Long> ids=new ArrayList<>();
                            // For dialogs LoaderService reports as loaded, ids known to exist in
                            // the window come from the second list of queryExistence, minus ids
                            // already cached as main messages; only the rest are read from synced
                            // records.
                            if(LoaderService.isDialogLoaded(userId,conversation.getNormalizedDialogId())){
                                MessageRange2 range2=new MessageRange2(begin,end);
                                List<List<Long>> lists= MsgRangeManager.getInstance(userId).queryExistence(conversation.getNormalizedDialogId(),range2);
                                if(lists!=null&&lists.size()>=1){
                                    ids=lists.get(1);
                                }

                                if(localResult!=null&&localResult.size()>0){
                                    for(DefaultImplMessage msg:localResult){
                                        if(msg.getSubId()<=0){
                                            ids.remove(Long.valueOf(msg.getMsgServerId()));
                                        }
                                    }
                                }
                            }
                            List<MsgRecord> chatHistorys= null;
                            if(ids!=null&&ids.size()>0) {
                                chatHistorys = LoaderService.queryByIds(userId, conversation.getNormalizedDialogId(), ids);
                            }
                            // bindSyncDataToMsgs returns the rebuilt messages and a list of ids.
                            // The background task removes those ids from LoaderService and saves
                            // the rebuilt messages with a positive sync id, while the rebuilt
                            // messages join the cached ones through a set so each appears once.
                            final Pair pair = MsgManager.getInstance(userId).bindSyncDataToMsgs(conversation, chatHistorys, finalDecryptFuture, false, false);
                            if (pair != null && ((List) pair.first).size() > 0) {
                                new TaskRunner.ThreadTask() {
                                    @Override
                                    public void run() {
                                        if (((List) pair.second).size() > 0) {
                                            LoaderService.removeDialogs(userId, conversation.getNormalizedDialogId(), (Collection) pair.second);
                                        }
                                        List<DefaultImplMessage> saveMsgs = new ArrayList<>((Collection) pair.first);
                                        if (saveMsgs.size() > 0) {
                                            for (int index = saveMsgs.size() - 1; index >= 0; index--) {
                                                DefaultImplMessage msg = saveMsgs.get(index);
                                                if (msg.getSyncMsgId() <= 0) {
                                                    saveMsgs.remove(msg);
                                                }
                                            }
                                        }
                                        if (saveMsgs.size() > 0) {
                                            ImMessageCache.getInstance(userId).saveMsgs(saveMsgs, true, false);
                                        }
                                    }
                                }.setTag(MsgManager.getInstance(userId).moveSyncMsgThreadTag).start();
                                Collection<DefaultImplMessage> uniques = new HashSet<>((Collection) pair.first);
                                if (localResult != null && localResult.size() > 0) {
                                    uniques.addAll(localResult);
                                }
                                localResult = new ArrayList<>(uniques);
                            }
                        }
                        if (localResult != null && localResult.size() > 0) {
                            // Main messages (subId at most 0) join the future's relatedMsgList,
                            // and with getAllSubMsgs sub messages are dropped before filtering;
                            // localonly goes in as fromSync, so a local-only load removes nothing
                            // through removeMessageAndIndex.
                            for (int idx = localResult.size() - 1;idx >= 0;idx--) {
                                DefaultImplMessage rowImMessage = localResult.get(idx);
                                if (rowImMessage.getSubId() <= 0) {
                                    finalDecryptFuture.relatedMsgList.add(rowImMessage);
                                }
                                if (getAllSubMsgs && rowImMessage.getSubId() > 0) {
                                    localResult.remove(rowImMessage);
                                }
                            }
                            processMessages(localResult,finalDecryptFuture,localonly);
                        }
                        long fromId=-1;
                        long toId=-1;
                        if(!localonly){
                            if(localResult!=null&& localResult.size()>0){
                                Map<Long,DefaultImplMessage> localmap=new HashMap<>();
                                for(DefaultImplMessage msg:localResult){
                                    localmap.put(msg.getMsgServerId(),null);
                                }
                                // the server range spans the ids missing locally
                                for(long id=begin;id<=end;id++){
                                    if(!localmap.containsKey(id)){
                                        if(fromId<0||id<fromId){
                                            fromId=id;
                                        }
                                        if(id>toId){
                                            toId=id;
                                        }
                                    }
                                }
                            }else{
                                fromId=begin;
                                toId=end;
                            }
                        }

                        List<DefaultImplMessage> serverResult=null;
                        FetchResult rst = null;
                        if(fromId>0&&fromId<=toId&&!localonly){

                            MsgManager.SessionKey sessionKey = new MsgManager.SessionKey();
                            sessionKey.dialogId = conversation.getNormalizedDialogId();
                            sessionKey.sessionId=String.valueOf(conversation.getReadTime());
                            sessionKey.sessionType = (conversation.isGroupChat() ? SessionTypeEnum.Team : SessionTypeEnum.P2P);
                            MsgManager.GetMsgParams getMsgParams = new MsgManager.GetMsgParams();
                            getMsgParams.fetchType = getMsgFromServerType;
                            getMsgParams.beginMsgId = fromId;
                            getMsgParams.endMsgId = toId;
                            getMsgParams.decryptFuture = finalDecryptFuture;

                            ImLogger.log("2-getMsgFromServerType:"+getMsgFromServerType+",loadMsgFromChatWindowType:"+loadType+",fromId:"+fromId+",toId:"+toId+",decryptFuture:"+finalDecryptFuture, false);

                            // With includeStartMsgId set, the future is never saved on MsgManager,
                            // neither before this call nor on any exit path.
                            if (!includeStartMsgId) {
                                MsgManager.getInstance(userId).saveDecryptFuture(conversation.getNormalizedDialogId(), getMsgParams.decryptFuture, true);
                            }
                            start = System.currentTimeMillis();
                            rst = IncomingMsgProcessor.getInstance(userId).getMsgFromServer(sessionKey, getMsgParams);
                            LogUtils.debug(LOG_PREFIX+"cost","handleloadmsg load server cost:"+(System.currentTimeMillis()-start)+",dialogid:"+conversation.getNormalizedDialogId());
                            if (rst != null) {
                                serverResult = rst.messages;
                                error = rst.error;
                            }
                        }
                        if(localResult!=null){
                            restlt.addAll(localResult);
                        }
                        if(serverResult!=null){
                            restlt.addAll(serverResult);
                        }
                        //去重排序
                        if(restlt.size()>0){
                            ArrayList<DefaultImplMessage> list = new ArrayList<>(new HashSet<>(restlt));
                            Collections.sort(list, new Comparator<DefaultImplMessage>() {
                                @Override
                                public int compare(final DefaultImplMessage o1, final DefaultImplMessage o2) {
                                    final long id1 = o1.getMsgServerId() == o2.getMsgServerId() ? o1.getSubId() : o1.getMsgServerId();
                                    final long id2 = o1.getMsgServerId() == o2.getMsgServerId() ? o2.getSubId() : o2.getMsgServerId();
                                    return (int) (id1 - id2);
                                }
                            });

                            // If the merged messages do not cover both ends of the window, this
                            // round is the last.
                            if (list.size() > 0){
                                if (list.get(0).getMsgServerId() > begin
                                        || list.get(list.size() - 1).getMsgServerId() < end) {
                                    needLoadMore = false;
                                }
                            }
                            String visibleIds = "";
                            String notvisibleIds = "";
                            if(forward){
                                for (int i = 0; i< list.size(); i++) {
                                    DefaultImplMessage vmsg= list.get(i);
                                    // Forward rounds skip sub messages of the start id below
                                    // startSubId.
                                    if (vmsg.getMsgServerId() == finalStartMsgId && vmsg.getSubId() < startSubId) {
                                        continue;
                                    }
                                    // jumping to a sub message: collect the preceding messages of its bundle
                                    if (LoadMsgFromChatWindowTask.ChatWindowLoadType.commonJump == loadType && startSubId > 0
                                            && vmsg.getMsgServerId() == finalStartMsgId && vmsg.getSubId() == startSubId && !TextUtils.isEmpty(vmsg.getBundleId())) {
                                        for (int k = i - 1; k >= 0; k--) {
                                            DefaultImplMessage vmsgextend = list.get(k);
                                            if (vmsg.getBundleId().equals(vmsgextend.getBundleId())) {
                                                ((List)handleResult.getLazyMessages()).add(vmsgextend);
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                    // The bundle id of the start id's main message is remembered
                                    // so that, with includeStartMsgId, later members of that
                                    // bundle are still accepted.
                                    if(vmsg.getMsgServerId()==finalStartMsgId&&vmsg.getSubId()==0){
                                        beginTaskId=vmsg.getBundleId();
                                    }
                                    // With an error or a local-only load, the first accepted
                                    // message must be the start message; one that already lies
                                    // past it means the start is missing, and the load stops.
                                    if (lastMsgIdInterval <= 0 && (localonly || error != null)) {
                                        if (vmsg.getMsgServerId() > finalStartMsgId) {
                                            needLoadMore = false;
                                            break;
                                        }
                                        if (vmsg.getMsgServerId() == finalStartMsgId && vmsg.getSubId() > startSubId) {
                                            needLoadMore = false;
                                            break;
                                        }
                                    }

                                    if(lastMsgIdInterval > 0 && vmsg.getMsgServerId() > lastMsgIdInterval+1){//断层
                                        needLoadMore=false;
                                        break;
                                    }
                                    lastMsgIdInterval = vmsg.getMsgServerId();
                                    if(vmsg.isNotVisible(true)){
                                        notvisibleIds += "," + vmsg.getMsgServerId() + "-" + vmsg.getSubId();
                                    }else{
                                        visibleIds += "," + vmsg.getMsgServerId() + "-" + vmsg.getSubId();
                                    }
                                    // With includeStartMsgId set, the first message after the
                                    // start message that is not in its bundle hits the else branch
                                    // and ends the load, so such loads return only the start
                                    // message and the rest of its bundle.
                                    if (!vmsg.isNotVisible(!includeStartMsgId) && (!getAllSubMsgs || !"System".equals(vmsg.getServerType()))) {
                                        boolean skipForMsgWindow = false;
                                        if (includeStartMsgId
                                                && (vmsg.getMsgServerId() > finalStartMsgId || (vmsg.getMsgServerId() == finalStartMsgId && vmsg.getSubId() > 0))
                                                && (TextUtils.isEmpty(beginTaskId) || !beginTaskId.equals(vmsg.getBundleId()))) {
                                            skipForMsgWindow = true;
                                        }

                                        boolean isworked = false;
                                        if(!TextUtils.isEmpty(vmsg.getBundleId())){
                                            if(result.size()>0&&vmsg.getBundleId().equals(result.get(result.size() - 1).getBundleId())){
                                                isworked = true;
                                            }
                                        }
                                        // Messages sharing the bundle or the server id of the last
                                        // one added are taken even past maxNum, so a bundle or a
                                        // main message with its subs is never split.
                                        boolean isNotDuplicate = false;
                                        if (result.size() > 0 && vmsg.getMsgServerId() == result.get(result.size() - 1).getMsgServerId()) {
                                            isNotDuplicate = true;
                                        }
                                        if (!skipForMsgWindow && (result.size() < maxNum || isworked||isNotDuplicate)) {
                                            result.add(vmsg);
                                        } else {
                                            needLoadMore=false;
                                            break;
                                        }
                                    }
                                    // finished is true when the message's server id is at most the
                                    // conversation's next message id, and canceled when it is at
                                    // least lastMsgIdMax; the last message scanned decides both.
                                    finished=vmsg.getMsgServerId()<=conversation.getNextMessageId();
                                    canceled=vmsg.getMsgServerId()>=lastMsgIdMax;
                                    if(minstartId<0){
                                        minstartId =vmsg.getMsgServerId();
                                    } else{
                                        minstartId=Math.min(minstartId,vmsg.getMsgServerId());
                                    }
                                    maxendId = maxendId < 0 ? vmsg.getMsgServerId() : Math.max(maxendId, vmsg.getMsgServerId());
                                }
                            }else{
                                for (int index = list.size() - 1; index >= 0; index--) {
                                    DefaultImplMessage vmsg= list.get(index);
                                    // Backward rounds skip sub messages of the start id above
                                    // startSubId, except in loadLast mode.
                                    if (LoadMsgFromChatWindowTask.ChatWindowLoadType.loadLast != loadType
                                            && vmsg.getMsgServerId() == finalStartMsgId && vmsg.getSubId() > startSubId) {
                                        continue;
                                    }
                                    // jumping to a sub message: collect the following messages of its bundle
                                    if(LoadMsgFromChatWindowTask.ChatWindowLoadType.commonJump == loadType && startSubId > 0
                                            && vmsg.getMsgServerId() == finalStartMsgId && vmsg.getSubId() == startSubId && !TextUtils.isEmpty(vmsg.getBundleId())){
                                        for(int k=index + 1;k < list.size();k++){
                                            DefaultImplMessage vmsgextend = list.get(k);
                                            if(vmsg.getBundleId().equals(vmsgextend.getBundleId())){
                                                ((List)handleResult.getLazyMessages()).add(vmsgextend);
                                            }else{
                                                break;
                                            }
                                        }
                                    }
                                    if (vmsg.getMsgServerId() == finalStartMsgId && vmsg.getSubId() == 0) {
                                        beginTaskId = vmsg.getBundleId();
                                    }
                                    // With an error or a local-only load, the first accepted
                                    // message must be the start message; one already below it
                                    // means the start is missing.
                                    if (lastMsgIdInterval <= 0 && (localonly || error != null)) {
                                        if (vmsg.getMsgServerId() < finalStartMsgId) {
                                            needLoadMore = false;
                                            break;
                                        }
                                        if (vmsg.getMsgServerId() == finalStartMsgId && vmsg.getSubId() < startSubId) {
                                            needLoadMore = false;
                                            break;
                                        }
                                    }

                                    // Mirror of the forward gap rule: a server id more than one
                                    // below the previous accepted id ends the load. Example: 50,
                                    // 49, 47 stops at 47.
                                    if (lastMsgIdInterval > 0
                                            && vmsg.getMsgServerId() < lastMsgIdInterval - 1) {//断层
                                        needLoadMore = false;
                                        break;
                                    }
                                    lastMsgIdInterval = vmsg.getMsgServerId();
                                    if(vmsg.isNotVisible(true)){
                                        notvisibleIds += "," + vmsg.getMsgServerId() + "-" + vmsg.getSubId();
                                    }else{
                                        visibleIds += "," + vmsg.getMsgServerId() + "-" + vmsg.getSubId();
                                    }

                                    if (!vmsg.isNotVisible(!includeStartMsgId) && (!getAllSubMsgs || !"System".equals(vmsg.getServerType()))) {
                                        boolean skipForMsgWindow = false;
                                        // With includeStartMsgId set, the first message below the
                                        // start id that is not in the start's bundle ends the
                                        // load, so only the start message and its bundle are
                                        // returned.
                                        if (includeStartMsgId && vmsg.getMsgServerId() < finalStartMsgId
                                                && (TextUtils.isEmpty(beginTaskId) || !beginTaskId.equals(vmsg.getBundleId()))) {
                                            skipForMsgWindow = true;
                                        }

                                        boolean isworked = false;
                                        if(!TextUtils.isEmpty(vmsg.getBundleId())){
                                            if (result.size() > 0&&vmsg.getBundleId().equals(result.get(0).getBundleId())) {
                                                isworked=true;
                                            }
                                        }

                                        boolean isNotDuplicate = false;
                                        if (result.size() > 0&&vmsg.getMsgServerId()== result.get(0).getMsgServerId()) {
                                            isNotDuplicate = true;
                                        }
                                        if (!skipForMsgWindow && (result.size() < maxNum || isworked|| isNotDuplicate)) {
                                            result.add(0,vmsg);
                                        } else {
                                            needLoadMore = false;
                                            break;
                                        }
                                    }
                                    finished=vmsg.getMsgServerId()<=conversation.getNextMessageId();
                                    canceled=vmsg.getMsgServerId()>=lastMsgIdMax;
                                    if(minstartId<0){
                                        minstartId =vmsg.getMsgServerId();
                                    }else{
                                        minstartId=Math.min(minstartId,vmsg.getMsgServerId());
                                    }
                                    maxendId = maxendId < 0 ? vmsg.getMsgServerId() : Math.max(maxendId, vmsg.getMsgServerId());
                                }
                            }
                            LogUtils.debug(LOG_PREFIX,"handleloadmsg forearch load,visibleIds:"+visibleIds);
                            LogUtils.debug(LOG_PREFIX,"handleloadmsg forearch load,notvisibleIds:"+notvisibleIds);
                            // A round that found messages always loops; whether the next round
                            // loads more depends on needLoadMore, otherwise the next pass goes
                            // straight to the decryption wait.
                            continue;
                        }
                        // A round with no messages at all ends the load at once, without the
                        // decryption wait or the copy of result. If the server was asked and no
                        // error came back, the end in the load direction was reached: cancelled
                        // for forward loads, finished for backward ones.
                        ImLogger.log("1-getMsgFromServerType:"+getMsgFromServerType+",loadMsgFromChatWindowType:"+loadType+",fromId:"+fromId+",toId:"+toId+",decryptFuture:"+finalDecryptFuture+",update:false", false);
                        if(localonly){
                            LogUtils.warn(TAG, "handleLoadMsg only load local but load msg size 0");
                        }
                        if (!includeStartMsgId) {
                            MsgManager.getInstance(userId).saveDecryptFuture(conversation.getNormalizedDialogId(), finalDecryptFuture, false);
                        }
                        handleResult.error=error;
                        LogUtils.debug(LOG_PREFIX+"handleLoad-size0","dialogName:"+ (TextUtils.isEmpty(conversation.getDisplayName()) ? conversation.getNormalizedDialogId() : conversation.getDisplayName()));
                        if (rst != null && handleResult.error == null) {
                            if (forward) {
                                handleResult.cancelled = true;
                            } else {
                                handleResult.finished = true;
                            }
                        }
                        return handleResult;
                    }
                    // finishCountDecrptNum is called once every decryptMessage call of every round
                    // has been made against the future, and before get.
                    finalDecryptFuture.finishCountDecrptNum();
                    long currentTimeMillis = System.currentTimeMillis();
                    // wait until decryption finished
                    boolean decrypted = finalDecryptFuture.get(20L, TimeUnit.SECONDS);
                    LogUtils.debug(LOG_PREFIX+"cost","dialogName:"+(TextUtils.isEmpty(conversation.getDisplayName()) ? conversation.getNormalizedDialogId() : conversation.getDisplayName())+",decryptFuture cost:"+(System.currentTimeMillis()-currentTimeMillis));
                    if(decrypted){
                        // copy messages until the first one that cannot be shown
                        boolean stopped;
                        if(forward){
                            // Forward copying starts from the oldest message. An unbundled,
                            // unshowable message at index 0 or 1 is still copied; any other
                            // unshowable message stops the copy and clears canceled, because newer
                            // messages were cut off. maxSeq drops by one only when the blocking
                            // message is the highest id scanned.
                            int index = 0;
                            while (true) {
                                if (index >= result.size()) {
                                    minSeq = minstartId;
                                    stopped = false;
                                    break;
                                }
                                DefaultImplMessage msg = result.get(index);
                                if (!msg.msgCanShowForSignal() && !(TextUtils.isEmpty(msg.getBundleId()) && index <= 1)) {
                                    if (maxendId == msg.getMsgServerId()) {
                                        maxendId -= 1;
                                    }
                                    if (minstartId != msg.getMsgServerId()) {
                                        minSeq = minstartId;
                                    }
                                    stopped = true;
                                    canceled = false;
                                    break;
                                }
                                handleResult.messages.add(msg);
                                index++;
                            }
                        }else{
                            // Backward copying starts from the newest message and mirrors the
                            // forward rule for the two newest entries. A stop clears finished; if
                            // the blocking message is the lowest id scanned, minSeq becomes one
                            // above it, and if it is the highest, maxSeq becomes -1.
                            int index = result.size() - 1;
                            while (true) {
                                if (index < 0) {
                                    minSeq = minstartId;
                                    stopped = false;
                                    break;
                                }
                                DefaultImplMessage msg = result.get(index);
                                if (!msg.msgCanShowForSignal() && !(TextUtils.isEmpty(msg.getBundleId()) && index >= result.size() - 2)) {
                                    if (minstartId == msg.getMsgServerId()) {
                                        minstartId += 1;
                                    }
                                    if (maxendId == msg.getMsgServerId()) {
                                        maxendId = -1;
                                    }
                                    minSeq = minstartId;
                                    stopped = true;
                                    finished = false;
                                    break;
                                }
                                handleResult.messages.add(0, msg);
                                index--;
                            }
                        }
                        handleResult.error=error;
                        handleResult.finished=finished;
                        handleResult.cancelled=canceled;
                        handleResult.minSeq=minSeq;
                        handleResult.maxSeq=maxendId;
                        if (error == null) {
                            List<DefaultImplMessage> messages = handleResult.messages;
                            // An empty, error-free, online load that was not cut short means the
                            // end was reached: cancelled for forward loads, finished for backward
                            // ones.
                            if ((messages == null || messages.size() <= 0) && !stopped && !localonly && forward) {
                                handleResult.cancelled = true;
                            }
                        }
                        if (handleResult.error == null) {
                            List<DefaultImplMessage> messages = handleResult.messages;
                            if ((messages == null || messages.size() <= 0) && !stopped && !localonly && !forward) {
                                handleResult.finished = true;
                            }
                        }
                        break;
                    }else{
                        ImLogger.log("3-getMsgFromServerType:"+getMsgFromServerType+",loadMsgFromChatWindowType:"+loadType+",decryptFuture:"+finalDecryptFuture+",update:false", false);
                        LogUtils.warn(TAG, "load msg but wait msg decrypt timeout");
                        if (!includeStartMsgId) {
                            MsgManager.getInstance(userId).saveDecryptFuture(conversation.getNormalizedDialogId(), finalDecryptFuture, false);
                        }
                        // Only chat-record exports turn a timeout into DecryptTimeoutException;
                        // other callers get the earlier error, which may be null, and no messages.
                        if(MsgManager.GetMsgFromServerType.exportChatRecords == getMsgFromServerType && error == null) {
                            error = new DecryptTimeoutException();
                        }
                        handleResult.error=error;
                        return handleResult;
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    ImLogger.log("4-getMsgFromServerType:"+getMsgFromServerType+",loadMsgFromChatWindowType:"+loadType+",decryptFuture:"+finalDecryptFuture+",update:false", false);
                    // After an exception, the loop ends and the result is returned as it stands,
                    // holding no copied messages.
                    if (!includeStartMsgId) {
                        MsgManager.getInstance(userId).saveDecryptFuture(conversation.getNormalizedDialogId(), finalDecryptFuture, false);
                    }
                    break;
                }
            }
            LogUtils.debug(LOG_PREFIX+"handleLoad-final_return","dialogName:"+(TextUtils.isEmpty(conversation.getDisplayName()) ? conversation.getNormalizedDialogId() : conversation.getDisplayName())+",cost:"+(System.currentTimeMillis() - entertime));
        return handleResult;
    }

    public void clearCachedFlags() {
        // Empties the per-dialog flags, so afterwards getCachedFlag returns false for every dialog
        // and containsCachedFlag finds none.
        cachedFlagsLock.writeLock().lock();
        try{
            cachedFlags.clear();
        }finally {
            cachedFlagsLock.writeLock().unlock();
        }
    }
    public boolean containsCachedFlag(String dialogId) {
        cachedFlagsLock.readLock().lock();
        try {
            return cachedFlags.containsKey(dialogId);
        }catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            cachedFlagsLock.readLock().unlock();
        }
        return false;
    }
    /**
     * A null or missing entry reads as false, the same as an explicit false stored by
     * resetMsgState for a polled preload.
     */
    public boolean getCachedFlag(String dialogId) {
        if(TextUtils.isEmpty(dialogId)){
            return false;
        }
        cachedFlagsLock.readLock().lock();
        try {
            Boolean flag = cachedFlags.get(dialogId);
            if(flag == null){
                return false;
            }
            return flag;
        }catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            cachedFlagsLock.readLock().unlock();
        }
        return false;
    }

    public void clearDecryptFutures() {
        decryptFuturesLock.writeLock().lock();
        try{
            decryptFutures.clear();
        }finally {
            decryptFuturesLock.writeLock().unlock();
        }
    }

    public void removeSyncedConversation(String dialogId) {
        if(TextUtils.isEmpty(dialogId)){
            return;
        }
        // Drops the dialog's message-id set used by containsLoadedMsg.
        discussionSeqsByDialog.remove(dialogId);
    }

    /**
     * Records how far the user has read. For a one-to-one conversation, a position at or past the
     * next unread outgoing id also reports the conversation as opened to LastSeenManager. Example:
     * last read out 50 and msgId 52 compare 51 with 52 and report it. markConversationRead runs
     * even when the conversation is not found.
     */
    public void updateReadPosition(final String dialogId, final long msgId, final long fileReadTime) {
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }
        Conversation conversation = ConversationRouter.getInstance(userId).getConversation(dialogId, false);
        if(conversation != null){
            // With no read-out position recorded, the conversation's next message id is used as
            // the first unread id.
            long lastRead = conversation.getLastReadOutMessageId() <= 0 ? conversation.getNextMessageId():conversation.getLastReadOutMessageId()+1;
            if(lastRead <= msgId){
                boolean isGroup = conversation.isGroupChat();
                if (!isGroup) {
                    LastSeenManager.getInstance(userId).onConversationOpened((int)conversation.getReadTime(), fileReadTime,conversation);
                }
            }
        }
        ChatMsgLoader.getInstance(userId).markConversationRead(dialogId, msgId);
    }

    /**
     * Broadcasts the new outgoing read position, runs TTL processing over the newly read outgoing
     * range when the conversation has unread mentions, and stores the position through
     * setLastTime. Example: last read out 40 and msgId 45 process ids 41 to 45.
     */
    public void markConversationRead(final String dialogId, final long msgId) {
        MsgCenter.getInstance(userId,false).notifyLastOutReadMsgIdUpdate(dialogId, msgId);
        Conversation conversation = ConversationRouter.getInstance(userId).getConversation(dialogId, false);
        if(conversation != null && conversation.getUnreadMentionCount() > 0){
            long lastOutReadId = conversation.getLastReadOutMessageId() ;
            long nextLastOutReadId = lastOutReadId <= 0 ? conversation.getNextMessageId() : lastOutReadId+1;
            if(nextLastOutReadId <= msgId){
                MessageTtlManager.getInstance(userId).processTtlRange(dialogId,nextLastOutReadId,msgId, TcpClient.getInstance(userId).getServerTime(),true,false);
            }
        }
        ConversationRouter.getInstance(userId).setLastTime(dialogId, msgId);
    }

    /**
     * Incoming counterpart of markConversationRead: notifies the MsgCenter chosen by
     * isOversizedMsgId, marks messages read locally, and runs TTL processing over the newly read
     * incoming range when the conversation has unread mentions. Example: adjusted last read in 0,
     * next id 30 and msgId 35 process 30 to 35.
     */
    public void removeMsgsBefore(String dialogId, long msgId, boolean removeThread) {
        MsgCenter.getInstance(userId,MsgManager.isOversizedMsgId(dialogId,msgId)).notifyLastInReadMsgUpdate(dialogId,msgId);
        UnreadManager.getInstance(userId).markReadLocal(dialogId, msgId);
        Conversation conversation = ConversationRouter.getInstance(userId).getConversation(dialogId, false);
        if(conversation != null && conversation.getUnreadMentionCount() > 0){
            long lastInReadId = conversation.getLastReadInMessageIdAdjusted();
            long nextLastInReadId = lastInReadId <= 0 ? conversation.getNextMessageId() : lastInReadId+1;
            if(nextLastInReadId<=msgId) {
                MessageTtlManager.getInstance(userId).processTtlRange(dialogId,nextLastInReadId,msgId, TcpClient.getInstance(userId).getServerTime(),false,false);
            }
        }
    }

    /**
     * Applies a peer acknowledgement up to the given id: notifies, marks messages acked in the
     * cache and updates the unread count, narrowing the id to int.
     */
    public void removeConversationMsgs(final String dialogId,long upToMsgSeqId){
        MsgCenter.getInstance(userId,MsgManager.isOversizedMsgId(dialogId,upToMsgSeqId)).notifyMessageAcked(dialogId,upToMsgSeqId);
        ImMessageCache.getInstance(userId).markAckByPeer(dialogId,upToMsgSeqId);
        MsgManager.getInstance(userId).updateConversationUnread(dialogId,(int)upToMsgSeqId);
    }

    /**
     * Finds the quoted message by uuid in the cache and loads a discussion window around it
     * through loadWindowMessagesRetry, using its server id as windowStartId and its sub id as
     * locate; upNum, downNum, loadNumPerRequest and congisSeq go in as startSeq, limit,
     * maxLegalSeq and forward. Returns null when the message is not cached.
     */
    FetchResult loadMsgAroundLocalId(Conversation conversation, RowDiscussion discussion, long quotedMsgId, String senderLongImId, int upNum, int downNum,int loadNumPerRequest,boolean congisSeq, LoadMsgFromChatWindowTask.ChatWindowLoadType loadMsgFromChatWindowType){
            DefaultImplMessage message =  ImMessageCache.getInstance(userId).getMsgByUuid(conversation.getNormalizedDialogId(),quotedMsgId,senderLongImId);
            if(message != null){
                long msgServerId = message.getMsgServerId();
                return loadWindowMessagesRetry(conversation,discussion,msgServerId,message.getSubId(),upNum,downNum,loadNumPerRequest,congisSeq,loadMsgFromChatWindowType);
            }
            return null;
    }

    /**
     * Finds the quoted message by uuid and loads plain messages around it through
     * loadHistoryMessages, using its server id and sub id as the start. Returns null when the
     * message is not cached.
     */
    FetchResult loadMsgsAroundMessage(Conversation conversation,long quotedMsgId, String senderLongImId, int upNum, int downNum, boolean congisSeq, LoadMsgFromChatWindowTask.ChatWindowLoadType loadMsgFromChatWindowType){
        DefaultImplMessage message =  ImMessageCache.getInstance(userId).getMsgByUuid(conversation.getNormalizedDialogId(),quotedMsgId,senderLongImId);
        if(message != null){
            long msgServerId = message.getMsgServerId();
            return loadHistoryMessages(conversation,msgServerId,message.getSubId(),upNum,downNum,congisSeq,loadMsgFromChatWindowType);
        }
        return null;
    }

    public void cancelAllTasks() {
        // Queued work is dropped synchronously; the last-message pool and the checkMsgUpdating
        // pool are not among those cleared. Tasks already running keep running.
        ExecutorsManager.clearQueue(preLoadPoolName);
        ExecutorsManager.clearQueue(loadMsgFromWindowPoolName);
        ExecutorsManager.clearQueue(syncMsgPoolName);
        ExecutorsManager.clearQueue(addSyncAfterLoginTaskName);
        ExecutorsManager.clearQueue(putLoadTaskPoolName);
        ExecutorsManager.clearQueue(loadScheduleMsgsPoolName);
        // Shared state is cleared in one background task started with setNeedCheckUser(false),
        // unlike the other background tasks of this loader.
        new TaskRunner.ThreadTask(){

            @Override
            public void run() {
                clearLoadedConversations();
                clearCachedFlags();
                clearWindowTasksByKey();
                clearPendingTasks();
                clearPreLoadQueues();
                clearWindowTasksByMsgId();
                clearDecryptFutures();
                clearExecutingPreLoadTasks();
                clearExecutingLoadTasks();
                clearConversationStates();
                clearSyncPairs();
                clearSyncListeners();
                dialogIds.clear();
                discussionSeqsByDialog.clear();
                counter.set(0);
            }
        }.setNeedCheckUser(false).start();
    }
    public void clearConversationStates() {
        conversationCachesLock.writeLock().lock();
        try{
            conversationCaches.clear();
        }finally {
            conversationCachesLock.writeLock().unlock();
        }
    }

    public void clearSyncListeners() {
        listenerLock.writeLock().lock();
        try{
            listeners.clear();
        }finally {
            listenerLock.writeLock().unlock();
        }
    }

    public void clearWindowTasksByKey() {
        loadingTasksLock.writeLock().lock();
        try{
            loadingTasksByDialog.clear();
        }finally {
            loadingTasksLock.writeLock().unlock();
        }
    }


    /**
     * Checks whether a running preload task does the same work as the new window task. If so, the
     * new task is parked through addRepeatLoadTask to receive that task's result later, and true
     * tells putWindowTask to drop it. A null task, no match or an exception gives false.
     */
    public boolean containCurrExecutingPreLoadTask(LoadMsgFromChatWindowTask loadMsgFromChatWindowTask) {
        LogUtils.debug(TAG, "containCurrExecutingPreLoadMsgFromChatWindowTask(),loadMsgFromChatWindowTask:"+loadMsgFromChatWindowTask);
        if(loadMsgFromChatWindowTask == null){
            return false;
        }
        boolean res = false;
        currExecutingPreLoadLock.writeLock().lock();
        try{
            if (currExecutingPreLoadTasks != null && !currExecutingPreLoadTasks.isEmpty()) {
                Iterator iterator = currExecutingPreLoadTasks.iterator();

                while(iterator.hasNext()) {
                    LoadMsgFromChatWindowTask task = (LoadMsgFromChatWindowTask)iterator.next();
                    if (loadMsgFromChatWindowTask.isSameTask(task)) {
                        this.addRepeatLoadTask(loadMsgFromChatWindowTask);
                        res = true;
                        LogUtils.debug(TAG, "containCurrExecutingPreLoadMsgFromChatWindowTask:" + true);
                        return res;
                    }
                }
            }
            LogUtils.debug(TAG, "containCurrExecutingPreLoadMsgFromChatWindowTask:" + false);
            return res;
        }catch(Exception e){
            LogUtils.logException(e);
            return res;
        }finally {
            currExecutingPreLoadLock.writeLock().unlock();
        }
    }

    public boolean isIdle() {
        // Idle means no preload task is queued in loadingTasksByDialog and none in the two maps
        // behind getLoadTaskCount; running tasks and the window queues are not counted.
        return this.getPreloadTaskCount() <= 0 && this.getLoadTaskCount() <= 0;
    }

    public boolean containsSyncedConversation(String dialogId) {
        currExecutingLock.readLock().lock();
        try{
               return dialogIds2.contains(dialogId);
        }finally {
            currExecutingLock.readLock().unlock();
        }
    }

    /**
     * True while any pending duplicate, window queue, delayed window task or running window task
     * exists, or while a window-queue task runs on the preload chain (executing). Each structure
     * is checked under its own lock in turn, and running preload tasks are counted only through
     * that flag.
     */
    public boolean hasPendingTasks() {
        currExecutingPreLoadLock.readLock().lock();
        try {
            if(pendingPreLoadTasks != null && !pendingPreLoadTasks.isEmpty()){
                return true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            currExecutingPreLoadLock.readLock().unlock();
        }
        chatLock.readLock().lock();
        try {
            if(dialogTaskQueues != null && !dialogTaskQueues.isEmpty()){
                return true;
            }
        } finally {
            chatLock.readLock().unlock();
        }

        pendingTasksLock.readLock().lock();
        try {
            if (pendingTasksByDialog != null && !pendingTasksByDialog.isEmpty()) {
                return true;
            }
        } finally {
            pendingTasksLock.readLock().unlock();
        }


        chatWindowTasksLock.readLock().lock();
        try {
            if(currExecutingLoadTasks != null && !currExecutingLoadTasks.isEmpty()){
                return true;
            }
        } finally {
            chatWindowTasksLock.readLock().unlock();
        }
        return executing;
    }

    public void putChatWindowTask(String dialogId, LoadMsgFromChatWindowTask loadMsgFromChatWindowTask, boolean isNew) {
            if(!TextUtils.isEmpty(dialogId) && loadMsgFromChatWindowTask != null){
                dialogFutureLock.writeLock().lock();
                try {
                    // A dialog already in lastMsgTasksByKey stays there, and a new request (isNew)
                    // for a dialog with no ordinary entry also goes there; otherwise the task
                    // replaces or adds the entry in loadTasksByDialog. Example:
                    // preloadConversation with forceLoad for a fresh dialog goes to
                    // lastMsgTasksByKey and is served first by getFirstLoadTask.
                    if((!loadTasksByDialog.containsKey(dialogId) && isNew) || lastMsgTasksByKey.containsKey(dialogId)){
                        lastMsgTasksByKey.put(dialogId,loadMsgFromChatWindowTask);
                    }else{
                        loadTasksByDialog.put(dialogId,loadMsgFromChatWindowTask);
                    }
                } finally {
                    dialogFutureLock.writeLock().unlock();
                }
            }
    }

    public boolean containsLoadedMsg(String dialogId, long msgId) {
        if(TextUtils.isEmpty(dialogId)){
            return false;
        }
        // Dialogs without a recorded set report false for every id.
        HashSet<Long> msgIds = discussionSeqsByDialog.get(dialogId);
        if(msgIds != null && msgIds.contains(msgId)){
            return true;
        }
        return false;
    }

    public void clearLoadedConversations() {
        currExecutingLock.writeLock().lock();
        try{
            if (dialogIds2 != null && !dialogIds2.isEmpty()) {
                dialogIds2.clear();
            }
        }finally {
            currExecutingLock.writeLock().unlock();
        }
    }

    /**
     * Loads messages around startMsgId from the cache only: up to ltCount older and gtCount newer
     * messages, each widened by one and read with 9 extra rows. The result is merged and sorted
     * with compareMessages. startMsgId must lie between the conversation's next message id and
     * getLastMessageIdMax, and at least one count must be positive. Exceptions are logged and
     * whatever was gathered is returned.
     */
    public FetchResult loadMentionDialogMsgs(Conversation conversation, long startMsgId, int ltCount, int gtCount, LoadMsgFromChatWindowTask.ChatWindowLoadType loadMsgFromChatWindowType, MsgManager.GetMsgFromServerType source){
        String tag = LOG_PREFIX+"mentionDialogMsgLoad";
        if(conversation == null
                || startMsgId <  conversation.getNextMessageId()
                || startMsgId > conversation.getLastMessageIdMax()
                || (ltCount<=0 && gtCount<=0)){
            FetchResult errorFetchResult = new FetchResult(false);
            errorFetchResult.error = new InvalidResultException(LoadMsgFromChatWindowTask.InvalidResultCode.loadParamError);
            String info = "param error," +
                    "conversation:"+conversation+","+
                    "startMsgId:"+startMsgId+","+
                    "ltCount:"+ltCount+","+
                    "gtCount:"+gtCount;
            LogUtils.error2(tag,info);
            return errorFetchResult;
        }
        FetchResult fetchResult = new FetchResult(false);
        int ltCount2 = ltCount > 0 ? ltCount + 1 : 0;
        int gtCount2 = gtCount > 0 ? gtCount + 1 : 0;
        Pair<ArrayList<DefaultImplMessage>,ArrayList<DefaultImplMessage>> pair = null;
        try{
            ArrayList<DefaultImplMessage> leftList = new ArrayList<>();
            ArrayList<DefaultImplMessage> rightList = new ArrayList<>();
            pair = new Pair<>(leftList, rightList);
            int limitUp = ltCount2 > 0 ? ltCount2+9 : 0;
            int limitDown = gtCount2 > 0 ? gtCount2+9 : 0;
            long start = System.currentTimeMillis();
            pair = (Pair) ImMessageCache.getInstance(userId).queryPagedMsgs(conversation.getNormalizedDialogId(),startMsgId,limitUp,limitDown);
            long end = System.currentTimeMillis();
            LogUtils.debug(tag,"loadMentionDialogMsgs cost:"+(end-start));
            for(int i=0;i<2;i++){
                List<DefaultImplMessage> list = i ==0?pair.first:pair.second;
                int limit = i ==0?ltCount2:gtCount2;
                // Each list is cut back to its limit, keeping entries beyond it that share the
                // bundle id of the entry at position limit - 1. Example: ltCount 20 gives limit 21
                // and a query of 30; of 30 rows, those past 21 stay only if they are in the bundle
                // of row 21.
                if(list != null && list.size()>limit){//需要截取可见内容
                    DefaultImplMessage last = list.get(limit - 1);
                    for (int j = list.size() -1 ; j >= limit; j--) {
                        DefaultImplMessage message = list.get(j);
                        if (!TextUtils.isEmpty(last.getBundleId()) && message != null && last.getBundleId().equals(message.getBundleId())) {
                            continue;
                        }
                        list.remove(j);
                    }
                }
            }
            // A set merges the two lists so that a message present in both appears once. finished
            // is set when fewer than ltCount older messages came back, cancelled when fewer than
            // gtCount newer ones did; an empty list counts as reached only when its count was
            // requested.
            HashSet<DefaultImplMessage> messageSet = new HashSet<>();
            if(pair.first != null && pair.first.size() > 0){
                messageSet.addAll(pair.first);
                fetchResult.finished = (pair.first.size() < ltCount);
            }else{
                if(ltCount>0){
                    fetchResult.finished = true;
                }
            }
            if(pair.second != null && pair.second.size() > 0){
                messageSet.addAll(pair.second);
                fetchResult.cancelled = (pair.second.size() < gtCount);
            }else{
                if(gtCount>0){
                    fetchResult.cancelled = true;
                }
            }
            fetchResult.messages.addAll(messageSet);
            Collections.sort(fetchResult.messages,(message,t1)->compareMessages(message,t1));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        LogUtils.debug(ImMessageCache.mentionLogTag,
                "mentionDialogMsgLoad,"+
                        "startMsgId:"+startMsgId+","+
                        "ltCount:"+ltCount+","+
                        "gtCount:"+gtCount+","+
                        "loadMsgFromChatWindowType:"+loadMsgFromChatWindowType+","+
                        "size:"+fetchResult.messages.size()+","+
                        "beginLoaded:"+fetchResult.finished+","+
                        "lastLoaded:"+fetchResult.cancelled+","+
                        "throwable:"+fetchResult.error+
                        (fetchResult.messages.size()>0 ? (",firstMsgId:"+fetchResult.messages.get(0).getMsgServerId())+",endMsgid:"+fetchResult.messages.get(fetchResult.messages.size()-1).getMsgServerId():"")
        );
        return fetchResult;
    }

    /**
     * Asks the server for an id range, passing the start as beginMsgId and the end through
     * beginTime, and sets running to true. Only the error of the server call is passed back;
     * finishCountDecrptNum is called after the call, and the future is not waited on.
     */
    FetchResult loadMsgsByRange(Conversation conversation, long startMsgId,long endMsgId, MsgManager.GetMsgFromServerType source){
        if(conversation == null ||  startMsgId <=0 || endMsgId <= 0 || startMsgId > endMsgId){
            FetchResult errorFetchResult = new FetchResult(false);
            errorFetchResult.error = new Exception("load param error");
            return errorFetchResult;
        }
        FetchResult fetchResult = new FetchResult(false);
        running = true;
        MsgManager.SessionKey sessionKey = new MsgManager.SessionKey();
        sessionKey.dialogId = conversation.getNormalizedDialogId();
        sessionKey.sessionId = String.valueOf(conversation.getReadTime());
        sessionKey.sessionType = conversation.isGroupChat()? SessionTypeEnum.Team:SessionTypeEnum.P2P;
        MsgManager.GetMsgParams params = new MsgManager.GetMsgParams();
        params.fetchType = source;
        params.beginMsgId = startMsgId;
        params.beginTime = endMsgId;
        DecryptFuture future   = new DecryptFuture(userId, conversation.getNormalizedDialogId(), new LinkedHashSet<>(), source);
        params.decryptFuture  = future;
        FetchResult loadResult = IncomingMsgProcessor.getInstance(userId).getMsgFromServer(sessionKey, params);
        future.finishCountDecrptNum();
        if (loadResult != null) {
            fetchResult.error = loadResult.error;
        }
        return fetchResult;
    }

    public void clearPreLoadQueues() {
        chatLock.writeLock().lock();
        try{
            // Drops every queued window task of every dialog.
            dialogTaskQueues.clear();
        }finally {
            chatLock.writeLock().unlock();
        }
    }

    public void clearSyncPairs() {
        conversationTimesLock.writeLock().lock();
        try{
            // Drops every load record, so afterwards preloadConversation and
            // updateConversationVisibleRegion2 may queue sync tasks for any dialog.
            conversationLastTimes.clear();
        }finally {
            conversationTimesLock.writeLock().unlock();
        }
    }

    public void clearWindowTasksByMsgId() {
        pendingTasksLock.writeLock().lock();
        try{
            // Drops every delayed window task.
            pendingTasksByDialog.clear();
        }finally {
            pendingTasksLock.writeLock().unlock();
        }
    }

    public void clearExecutingLoadTasks() {
        LogUtils.debug(TAG, "clearCurrExecutingLoadMsgFromChatWindowTasks()");
        chatWindowTasksLock.writeLock().lock();
        try{
            currExecutingLoadTasks.clear();
        }catch(Exception e) {
            LogUtils.logException(e);
        }finally {
            chatWindowTasksLock.writeLock().unlock();
        }
        LogUtils.debug(TAG, "clearCurrExecutingLoadMsgFromChatWindowTasks() finish");
    }

    public void clearExecutingPreLoadTasks() {
        LogUtils.debug(TAG, "clearCurrExecutingPreLoadMsgFromChatWindowTasks()");
        currExecutingPreLoadLock.writeLock().lock();
        try{
            // Parked duplicates are dropped together with the running preload list, so they never
            // receive a result.
            currExecutingPreLoadTasks.clear();
            pendingPreLoadTasks.clear();
        }catch(Exception e) {
            LogUtils.logException(e);
        } finally {
            currExecutingPreLoadLock.writeLock().unlock();
        }
        LogUtils.debug(TAG, "clearCurrExecutingPreLoadMsgFromChatWindowTasks() finish");
    }

    /**
     * Needs a task with a conversation, a lastSeq (fromMsgId) above 0 and a history callback. Invalid tasks
     * are logged and dropped.
     */
    public void putWindowTask(final LoadMsgFromChatWindowTask loadTask) {
        if (loadTask == null
                || loadTask.conversation == null
                || loadTask.lastSeq <= 0
                || loadTask.historyCallback == null) {
            LogUtils.error2(LOG_PREFIX + WINDOW_PREFIX + " putWindowTask params invalid! return");
            return;
        }
        // Quick-reply dialogs are forced to load from local storage only.
        if(QuickReplyHelper.isQuickReplyDialog(loadTask.conversation.getDialogId())){
            loadTask.onlyLoadLocal = true;
        }
        LogUtils.debug(LOG_PREFIX + WINDOW_PREFIX + "in", "dialogName:"
                + (TextUtils.isEmpty(loadTask.conversation.getDialogName()) ? loadTask.conversation.getDialogId() : loadTask.conversation.getDialogName())
                + ",discussionPreview:" + loadTask.preferServer
                + ",topMsgId:" + loadTask.lastSyncTime
                + ",fromMsgId:" + loadTask.lastSeq
                + ",fromSubId:" + loadTask.fromSubId
                + ",localId:" + loadTask.localId
                + ",fromSeq:" + loadTask.retries
                + ",forwardLoad:" + loadTask.forwardLoad
                + ",ltNum:" + loadTask.lessThanCount
                + ",maxLoadNum:" + loadTask.maxLoadNum
                + ",windowLoadType:" + loadTask.loadType
                + ",onlyLoadLocal:" + loadTask.onlyLoadLocal
                + ",preLoad:" + loadTask.preLoad
                + ",loadTaskHash:" + loadTask.hashCode());
        // Enqueueing runs on the one-thread put pool, so pushes onto the queues happen in the
        // order callers submitted them and do not interleave with removeLoadTasks or the other
        // put-pool tasks.
        new PriorityThreadPoolExecutor.PriorityTask<Object>(0L) {
            @Override
            public Object compute() {
                if(!QuickReplyHelper.isQuickReplyDialog(loadTask.conversation.getDialogId())){
                    // The latch is armed before the duplicate check, for every dialog that is not
                    // quick-reply, and it stays armed until a finishing task's releaseLatch finds
                    // nothing pending.
                    ensureSyncLatch();
                }
                LogUtils.info(LOG_PREFIX + WINDOW_PREFIX + "in thread,loadTaskHash:" + loadTask.hashCode());
                if (containCurrExecutingPreLoadTask(loadTask)) {
                    LogUtils.error2(LOG_PREFIX + WINDOW_PREFIX + " containCurrExecutingPreLoadMsgFromChatWindowTask,loadTaskHash:" + loadTask.hashCode());
                    return null;
                }
                // Tasks without a lastSyncTime, or not preferring the server, clear the dialog's
                // preload entries and set its cached flag to true, so later preload requests skip
                // it, then go onto the dialog's stack. The others are delayed and keyed by
                // lastSyncTime.
                if(loadTask.lastSyncTime <= 0 || !loadTask.preferServer) {
                    resetMsgState(loadTask.conversation.getDialogId(), true);
                    chatLock.writeLock().lock();
                    try {
                        String dialogId = loadTask.conversation.getDialogId();
                        ArrayDeque<LoadMsgFromChatWindowTask> dialogTasks = dialogTaskQueues.get(dialogId);
                        if (dialogTasks == null) {
                            dialogTasks = new ArrayDeque<>();
                            dialogTaskQueues.put(dialogId, dialogTasks);
                        }
                        dialogTasks.push(loadTask);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    } finally {
                        chatLock.writeLock().unlock();
                    }
                }else{
                    addPendingLoadTask(loadTask);
                }
                // Starts a window chain unless two window tasks are already running; otherwise the
                // queued task is taken by a running chain.
                loadPending(false);
                return null;
            }
        }.setPoolName(putLoadTaskPoolName).start();
    }

    /**
     * 会话是否有加载中的任务
     * @param dialogId
     * @return true for 有，false for 否
     */
    boolean hasWindowTask(String dialogId){
        if(TextUtils.isEmpty(dialogId)){
            return false;
        }
        loadingTasksLock.readLock().lock();
        try{
            return loadingTasksByDialog.containsKey(dialogId);
        }finally {
            loadingTasksLock.readLock().unlock();
        }
    }

    /**
     * 添加任务
     * @param dialogId
     * @param task
     */
    public void addWindowTask(String dialogId, LoadMsgFromChatWindowTask task){
        if(TextUtils.isEmpty(dialogId) || task == null){
            return;
        }
        loadingTasksLock.writeLock().lock();
        try{
            // A later task for the same dialog replaces the earlier one but keeps the dialog's
            // place in the insertion order.
            loadingTasksByDialog.put(dialogId, task);
        }finally {
            loadingTasksLock.writeLock().unlock();
        }
    }

    /**
     * 是否还有同步任务
     * @return
     */
    public boolean hasScheduleConversations() {
        conversationCachesLock.readLock().lock();
        try {
            // Reports whether any sync task is waiting to be polled; an exception reads as false.
            return !conversationCaches.isEmpty();
        }catch (Exception e){
            LogUtils.logException(e);
            return false;
        }finally {
            conversationCachesLock.readLock().unlock();
        }
    }

    public void removeAitMsg(final String dialogId, final long msgId, final boolean addChatMessageInQueue) {
        // Ids past the oversized limit and quick-reply dialogs are left alone; otherwise the
        // conversation lookup calls markMessageRead with its boolean result as the update-UI flag.
        if (MsgManager.isOversizedMsgId(dialogId, msgId) || QuickReplyHelper.isQuickReplyDialog(dialogId)) {
            return;
        }
        ConversationRouter.getInstance(userId).queryConversationByType(dialogId, (int) msgId,
                b -> markMessageRead(dialogId, msgId, addChatMessageInQueue, b));
    }

    public boolean hasScheduleConversation(String key) {
        if(TextUtils.isEmpty(key)){
            return false;
        }
        conversationCachesLock.readLock().lock();
        try {
            // Reports whether the dialog already has a queued sync task; cacheConversation checks
            // this to add at most one per dialog.
            return conversationCaches.containsKey(key);
        }catch (Exception e){
            LogUtils.logException(e);
            return false;
        }finally {
            conversationCachesLock.readLock().unlock();
        }
    }

    public void removeTasksByKey(String key) {
        if(TextUtils.isEmpty(key)){
            return;
        }
        dialogFutureLock.writeLock().lock();
        try{
            // Removes the dialog from both preload maps under one lock hold.
            loadTasksByDialog.remove(key);
            lastMsgTasksByKey.remove(key);
        }finally {
            dialogFutureLock.writeLock().unlock();
        }
    }

    public void ensureSyncLatch(){
        latchLock.writeLock().lock();
        try{
            // A new single-count latch is made only when none exists or the last one has already
            // been released, so repeated calls while work is pending share one latch.
            if (loadLatch == null || loadLatch.getCount() < 1) {
                loadLatch = new CountDownLatch(1);
            }
        }finally {
            latchLock.writeLock().unlock();
        }
    }

    public void removeCurrExecutingLoadTask(LoadMsgFromChatWindowTask loadMsgFromChatWindowTask) {
        LogUtils.debug(TAG, "removeCurrExecutingLoadMsgFromChatWindowTask(),loadMsgFromChatWindowTask:" + loadMsgFromChatWindowTask);
        if (loadMsgFromChatWindowTask == null) {
            return;
        }
        chatWindowTasksLock.writeLock().lock();
        try {
            // Removal uses equals; a task that was never added leaves the list unchanged.
            currExecutingLoadTasks.remove(loadMsgFromChatWindowTask);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            chatWindowTasksLock.writeLock().unlock();
        }
        LogUtils.debug(TAG, "removeCurrExecutingLoadMsgFromChatWindowTask() finish,currExecutingLoadMsgFromChatWindowTasks.size():" + currExecutingLoadTasks.size());
    }

    public boolean isCurrExecutingLoadTaskMax() {
        LogUtils.debug(TAG, "currExecutingLoadMsgFromChatWindowTaskRechMax()");
        currExecutingLock.readLock().lock();
        try {
            LogUtils.debug(TAG, "currExecutingLoadMsgFromChatWindowTaskRechMax(),currExecutingLoadMsgFromChatWindowTasks.size():" + currExecutingLoadTasks.size());
            // Two window tasks may run at once, matching the two threads of the window pool; an
            // exception reads as not at the cap.
            final int maxConcurrency = 2;
            return (maxConcurrency <= currExecutingLoadTasks.size());
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            currExecutingLock.readLock().unlock();
        }
        return false;
    }

    public void removeCurrExecutingPreLoadTask(LoadMsgFromChatWindowTask loadMsgFromChatWindowTask) {
        LogUtils.debug(TAG, "removeCurrExecutingPreLoadMsgFromChatWindowTask(),loadMsgFromChatWindowTask:" + loadMsgFromChatWindowTask);
        if (loadMsgFromChatWindowTask == null) {
            return;
        }
        currExecutingPreLoadLock.writeLock().lock();
        try {
            // The finished task's parked duplicate is completed under the same write lock, which
            // completePendingPreLoadTask takes again through reentrancy.
            currExecutingPreLoadTasks.remove(loadMsgFromChatWindowTask);
            completePendingPreLoadTask(loadMsgFromChatWindowTask);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            currExecutingPreLoadLock.writeLock().unlock();
        }
        LogUtils.debug(TAG, "removeCurrExecutingPreLoadMsgFromChatWindowTask() finish");
    }

    /**
     * 加载计划消息列表
     * @param dialogId
     * @param callback
     */
    public void loadScheduleMsgList(final String dialogId, final MsgCallbacks.ScheduleMsgListCallback callback){
        if (callback == null) {
            return;
        }
        // Loads on a plain background thread and calls the callback on that same thread, unlike
        // fetchSingleMsgs, which posts to the main thread.
        new TaskRunner.ThreadTask(){
            @Override
            public void run() {
                FetchResult result = loadScheduledMessages(dialogId);
                callback.onLoadScheduleMsgList(result);
            }
        }.start();
    }

    public boolean isCurrExecutingPreLoadTaskMax() {
        LogUtils.debug(TAG, "currExecutingPreLoadMsgFromChatWindowTaskRechMax()");
        currExecutingPreLoadLock.readLock().lock();
        try {
            // Only one preload task runs at a time, matching the one-thread preload pool.
            final int maxConcurrency = 1;
            boolean rechMax = maxConcurrency <= currExecutingPreLoadTasks.size();
            LogUtils.debug(TAG, "currExecutingPreLoadMsgFromChatWindowTaskRechMax(),currExecutingPreLoadMsgFromChatWindowTasks.size():" + currExecutingPreLoadTasks.size());
            return rechMax;
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            currExecutingPreLoadLock.readLock().unlock();
        }
        return false;
    }

    public void completePendingPreLoadTask(LoadMsgFromChatWindowTask loadMsgFromChatWindowTask) {
        if (loadMsgFromChatWindowTask == null) {
            return;
        }
        currExecutingPreLoadLock.writeLock().lock();
        try {
            // Only the first matching duplicate is completed, and it receives the result only when
            // the finished task was a preload with a non-null lastResult. Breaking right after the
            // removal ends the for-each loop before the list's iterator is used again, which would
            // otherwise throw ConcurrentModificationException.
            for (LoadMsgFromChatWindowTask task : pendingPreLoadTasks) {
                if (loadMsgFromChatWindowTask.isSameTask(task)) {
                    if(loadMsgFromChatWindowTask.preLoad && loadMsgFromChatWindowTask.lastResult != null){
                        task.notifyResult(loadMsgFromChatWindowTask.lastResult,null);
                    }
                    pendingPreLoadTasks.remove(task);
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            currExecutingPreLoadLock.writeLock().unlock();
        }
    }

    public void removeAllTasksByKey(String dialogId) {
        if(TextUtils.isEmpty(dialogId)){
            return;
        }
        // Clears the dialog from the preload map and from both preload maps behind
        // getFirstLoadTask; queued window tasks are handled by removeLoadTasks instead.
        removeWindowTask(dialogId);
        removeTasksByKey(dialogId);
    }

    /**
     * Rebuilds the conversation entry from the cache. A latest main message shown as deleted
     * (other than type REFERENCE) is preferred; otherwise the last visible message, or null when
     * it is hidden or missing. notifyMsgUpdated always receives the last visible message.
     */
    public void refreshConversation(String dialogId){
        DefaultImplMessage last = MsgManager.getInstance(userId).getLastVisibleMsg(dialogId);
        DefaultImplMessage topMsg = ImMessageCache.getInstance(userId).getLatestMainMsg(dialogId);
        boolean isSelfMessage = false;
        if(topMsg != null && topMsg.showDeleted() && !"REFERENCE".equals(topMsg.getServerType())){
            isSelfMessage = true;
        }
        if(isSelfMessage){
            ConversationRouter.getInstance(userId).insertMessage(dialogId, false, topMsg);
        }else{
            ConversationRouter.getInstance(userId).insertMessage(dialogId, false, last != null && !last.isNotVisible(false) ? last : null);
        }
        notifyMsgUpdated(dialogId, false, last,null);
    }

    public void removeDecryptFuture(String key, DecryptFuture decryptFuture) {
        if(TextUtils.isEmpty(key)){
            return;
        }
        decryptFuturesLock.writeLock().lock();
        try{
            HashSet<DecryptFuture> futures = decryptFutures.get(key);
            if(futures != null) {
                futures.remove(decryptFuture);
            }
            // Empty sets are removed so that hasDecryptFutures only reports dialogs that still
            // have a future.
            if(futures != null && futures.size() == 0){
                decryptFutures.remove(key);
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }finally {
            decryptFuturesLock.writeLock().unlock();
        }
    }

    public void notifyMsgUpdated(String dialogId, boolean hasLoadedAll, DefaultImplMessage lastMsg, List<DefaultImplMessage> messages){
        // When the last message is missing, mentions the user or is an edit, the self dialog's
        // entry is refreshed with its latest visible message before the target dialog is updated.
        if (lastMsg == null || lastMsg.isAitSelf() || lastMsg.getEditMsgId() > 0) {
            DefaultImplMessage lastSelfMessage = ImMessageCache.getInstance(userId).getLatestVisibleMsg(ConversationRouter.getConversationStore(userId).getSelfDialogId());
            ConversationRouter.getInstance(userId).sendMessages(ConversationRouter.getConversationStore(userId).getSelfDialogId(), false, lastSelfMessage, null, null);
            ConversationRouter.getInstance(userId).insertMessage(ConversationRouter.getConversationStore(userId).getSelfDialogId(), false, lastSelfMessage);
        }
        ConversationRouter.getInstance(userId).insertMessages(dialogId, hasLoadedAll, lastMsg, messages);
    }

    public void removeWindowTask(String dialogId) {
        if(TextUtils.isEmpty(dialogId)){
            return;
        }
        loadingTasksLock.writeLock().lock();
        try{
            loadingTasksByDialog.remove(dialogId);
        }finally {
            loadingTasksLock.writeLock().unlock();
        }
    }

    /**
     * 执行下一个加载任务
     */
    public void runNextWindowTask() {
        final LoadMsgFromChatWindowTask task = pollPutTask();
        if (task == null) {
            return;
        }
        // Registering before the thread starts makes loadPending count the task immediately, so a
        // second caller cannot start a third chain in between.
        addCurrExecutingLoadTask(task);
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // After execute, the task is unregistered, the latch is offered for release
                // (quick-reply dialogs excepted), and the chain takes the next task directly
                // without checking the cap, keeping its slot until the queues are empty.
                task.execute();
                removeCurrExecutingLoadTask(task);
                if(!QuickReplyHelper.isQuickReplyDialog(task.conversation.getDialogId())) {
                    releaseLatch();
                }
                runNextWindowTask();
            }
        }.setTag(loadMsgFromWindowPoolName).setNeedCheckUser(true).start();
    }

    /**
     * 获取下一个同步任务
     * @return
     */
    public MsgSyncTask pollScheduleConversation(){
        conversationCachesLock.writeLock().lock();
        try {
            if (conversationCaches.isEmpty())
                return null;
            MsgSyncTask task = null;
            // The oldest queued sync task is returned; removing by the task's own dialog id
            // matches the key cacheConversation used.
            Iterator<Map.Entry<String, MsgSyncTask>> items = conversationCaches.entrySet().iterator();
            if (items.hasNext()) {
                task = items.next().getValue();
            }
            if (task == null) {
                return null;
            }
            conversationCaches.remove(task.conversation.getDialogId());
            return task;
        }finally {
            conversationCachesLock.writeLock().unlock();
        }
    }

    public void runNextPreLoadTask(){
        // Window-queue tasks come first and set executing, so hasPendingTasks stays true while
        // they run; only when none is queued does the chain take a preload from the maps through
        // pollNextTask.
        LoadMsgFromChatWindowTask task = pollPutTask();
        if(task == null){
            task = pollNextTask();
        }else{
            executing = true;
        }
        if (task == null) {
            return;
        }
        addCurrExecutingPreLoadTask(task);
        final LoadMsgFromChatWindowTask pLoadTask = task;
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                pLoadTask.execute();
                // The latch is offered for release only after window-queue tasks or non-preload
                // tasks; plain preloads never release it themselves.
                boolean needStartSyncTask = executing;
                executing = false;
                removeCurrExecutingPreLoadTask(pLoadTask);
                if ((needStartSyncTask || !pLoadTask.preLoad) && !QuickReplyHelper.isQuickReplyDialog(pLoadTask.conversation.getDialogId())) {
                    releaseLatch();
                }
                runNextPreLoadTask();
            }
        }.setTag(preLoadPoolName).setNeedCheckUser(true).start();
    }


    public RangeSyncTask pollPendingSyncItem(){
        listenerLock.writeLock().lock();
        try {
            // Returns the oldest range sync listener and removes it, or null when none is queued.
            if(listeners.isEmpty()){
                return null;
            }
            RangeSyncTask listener = null;
            Iterator<RangeSyncTask> items = listeners.iterator();
            if(items.hasNext()){
                listener = items.next();
            }
            if(listener == null){
                return null;
            }
            listeners.remove(listener);
            return listener;
        }finally {
            listenerLock.writeLock().unlock();
        }
    }

    /**
     * 执行信息同步
     */
    void runNextSyncTask(){
        SyncTask syncTask = pollScheduleConversation();
        // An empty sync queue ends the chain and sets running to false.
        if (syncTask == null) {
            running = false;
            ImLogger.log("handleLoadMsgFromSync--,hasSyncFromServer:" + running, false);
            return;
        }
        // The counter is raised before the thread starts, so a startSyncCheck arriving meanwhile
        // sees a chain already active; it is lowered after execute and the 50 ms pause that spaces
        // consecutive sync tasks.
        counter.incrementAndGet();
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                syncTask.execute();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    LogUtils.logException(e);
                }
                counter.decrementAndGet();
                runNextSyncTask();
            }
        }.setTag(syncMsgPoolName)
                .setNeedCheckUser(true)
                .start();
    }

    /**
     * 更新本地更新过的会话到遗留队列中
     */
    public void refreshUpdatedConversations(){
        conversationTimesLock.readLock().lock();
        try{
            Iterator<Map.Entry<String, Pair<Long, Boolean>>> it = conversationLastTimes.entrySet().iterator();
            boolean hasNewSyncTask = false;
            while (it.hasNext()){
                Map.Entry<String, Pair<Long,Boolean>> elem = it.next();
                Conversation conversation = ConversationRouter.getInstance(userId).getConversation(elem.getKey(), false);
                if(conversation == null){
                    continue;
                }
                // A dialog is queued for sync when its getLastMessageIdMax has passed the recorded
                // time. Example: recorded 500 and lastMessageIdMax 520 queue it; 500 does not.
                if(conversation.getLastMessageIdMax() > elem.getValue().first){
                    cacheConversation(conversation);
                    hasNewSyncTask = true;
                }
            }
            // startSyncCheck is submitted after the cacheConversation tasks, under the same
            // one-thread tag.
            if(hasNewSyncTask){
                startSyncCheck();
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }finally {
            conversationTimesLock.readLock().unlock();
        }
    }

    public boolean hasDecryptFutures() {
        decryptFuturesLock.readLock().lock();
        try{
            return !decryptFutures.isEmpty();
        }catch (Exception e){
            LogUtils.logException(e);
        }finally {
            decryptFuturesLock.readLock().unlock();
        }
        return false;
    }

    public void fetchSingleMsgs(String dialogId, long id, MsgCallbacks.SingleMsgsFetchCallback fetchCallback) {
        if(fetchCallback == null){
            return;
        }
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // Loads one message at id through loadMessagesBlocking, counting both the start
                // message and one message on each side, and delivers the result on the main
                // thread. A missing conversation reaches loadMessagesFull as null and comes back
                // as a loadParamError result.
                Conversation conversation = ConversationRouter.getInstance(userId).getConversation(dialogId,false);
                FetchResult fetchResult = loadMessagesBlocking(conversation, id, 0L, 0, 1,false, LoadMsgFromChatWindowTask.ChatWindowLoadType.commonLoad,true);
                ApplicationUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        fetchCallback.onFetchSingleMsgs(fetchResult);
                    }
                });
            }
        }.setTag("THREADS_FETCH_SINGLE_MSGS").start();
    }

    /**
     * 会话变化时
     *
     * @param conversation
     * @param changeFlags
     */
    public void handleConversationChange(final Conversation conversation, final ChangeFlags changeFlags) {

        if (conversation == null || changeFlags == null) {
            return;
        }

        boolean sw = false;

        // A begin-id change that is not a clear-all only refreshes discussions here; the
        // notification and a possible first load run later in the sw block.
        if (changeFlags.isBeginMsgIdChanged()) {

            // A clear-all deletes every message below the boundary in the background, updates the
            // read time and the conversation entry, and notifies the cleared range. When the
            // conversation is left with no messages, the read-state and last-id handling further
            // down is skipped.
            if (!changeFlags.isClearAll()) { //非清除全部消息时

                DiscussionManager.getInstance(userId).refreshFromConversation(conversation);

                sw = true;
            } else {
                new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {

                        //因为这是边界值，小于等于这个值的消息都要删除
                        long toRMsgId = changeFlags.getClearInfo().getBoundaryMsgId() - 1L;

                        // The recorded max deleted id is one below the boundary, for example 99
                        // for a boundary of 100. deleteMsgsBefore gets the boundary itself.
                        ImMessageCache.getInstance(userId).updateMaxDeletedId(conversation.getRDialogId(), toRMsgId);

                        ImMessageCache.getInstance(userId).deleteMsgsBefore(conversation.getRDialogId(), changeFlags.getClearInfo().getBoundaryMsgId());

                        //保存lastreadtime
                        ConversationRouter.getInstance(userId).updateLastReadTime(conversation, changeFlags.getClearInfo().getBoundaryMsgId());

                        // Next message id beyond getLastMessageIdMax means nothing is left:
                        // pending preloads are dropped and the entry is cleared. Otherwise, when
                        // messages before the new start had been loaded (first message time below
                        // next message id), the entry is rebuilt from the latest main message
                        // shown as deleted, or cleared.
                        if (conversation.getNextMessageId() > conversation.getLastMessageIdMax()) {

                            //没有消息
                            removeAllTasksByKey(conversation.getRDialogId());

                            notifyMsgUpdated(conversation.getRDialogId(), false, null, null);

                            ConversationRouter.getInstance(userId).insertMessage(conversation.getRDialogId(), false, null);
                        } else if (conversation.getFirstMessageTime() < conversation.getNextMessageId()) {

                            notifyMsgUpdated(conversation.getRDialogId(), false, null, null);

                            DefaultImplMessage newestMsg = ImMessageCache.getInstance(userId).getLatestMainMsg(conversation.getRDialogId());

                            if (newestMsg != null && newestMsg.showDeleted() && !"REFERENCE".equals(newestMsg.getServerType())) {
                                ConversationRouter.getInstance(userId).insertMessage(conversation.getRDialogId(), false, newestMsg);
                            } else {
                                ConversationRouter.getInstance(userId).insertMessage(conversation.getRDialogId(), false, null);
                            }
                        }

                        MsgCenter.getInstance(userId, false).notifyClearMsgs(conversation.getRDialogId(), changeFlags.getClearInfo().getFromMsgId(), toRMsgId, false);

                        MsgCenter.getInstance(userId, false).notifyClearMentionDialogMsgs(conversation.getRDialogId(), changeFlags.getClearInfo().getFromMsgId(), toRMsgId);
                        LogUtils.debug(ImMessageCache.mentionLogTag, "2-clearMentionDialogMsgs,rDialogId:" + conversation.getRDialogId() + ",fromRMsgId:" + changeFlags.getClearInfo().getFromMsgId() + ",toRMsgId:" + toRMsgId);
                    }
                }.setNeedCheckUser(true).start();


                // This check runs on the calling thread against the conversation as passed in,
                // while the deletion above is still running in the background.
                if (conversation.getNextMessageId() > conversation.getLastMessageIdMax()) {
                    return;
                }
            }
        }

        // Each read-state change is applied on its own background thread, using the conversation's
        // current read positions.
        if (changeFlags.isReadOutChanged()) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    ChatMsgLoader.getInstance(userId).markConversationRead(conversation.getRDialogId(), conversation.getReadOutMessageId());
                }
            }.setNeedCheckUser(true).start();
        }

        if (changeFlags.isReplyCountChanged()) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    // The reply count is passed as the acknowledged-up-to id.
                    ChatMsgLoader.getInstance(userId).removeConversationMsgs(conversation.getRDialogId(), conversation.getReplyCount());
                }
            }.setNeedCheckUser(true).start();
        }

        if (changeFlags.isReadInChanged()) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    ChatMsgLoader.getInstance(userId).removeMsgsBefore(conversation.getRDialogId(), conversation.getLastReadInMessageIdAdjusted(), false);
                }
            }.setNeedCheckUser(true).start();
        }

        if (sw) {

            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    MsgCenter.getInstance(userId, false).notifyBeginMsgIdReduce(conversation.getRDialogId(), conversation.getNextMessageId());

                    // A conversation that never loaded messages (first message time at most 0)
                    // loads its newest page.
                    if (conversation.getFirstMessageTime() <= 0) {
                        //还没加载过消息
                        loadLastMessages(conversation, 0);
                    }
                }
            }.setNeedCheckUser(true).start();
        }

        // A larger last message id reloads the newest page at priority 0. Then, on the put pool,
        // the conversation change is reported, and a preload is queued unless the dialog's cached
        // flag is true. A dialog already in loadingTasksByDialog also gets its entry there
        // replaced.
        if (changeFlags.isLastMsgIdIncreased() || changeFlags.isReadInChanged()) {

            if (changeFlags.isLastMsgIdIncreased()) {
                MsgCenter.getInstance(userId, false).notifyLastMsgIdIncrease(conversation.getRDialogId(), conversation.getLastMessageIdMax());
                loadLastMessages(conversation, 0);
            }

            new PriorityThreadPoolExecutor.PriorityTask<Object>(1L) {
                @Override
                public Object compute() {
                    if (changeFlags.isLastMsgIdIncreased()) {
                        MsgManager.getInstance(userId).onConversationChanged(conversation);
                    }

                    if (!getCachedFlag(conversation.getRDialogId())) {  //需要预加载
                        LoadMsgFromChatWindowTask loadMsgFromChatWindowTask = Depot.getInstance(userId).getPreloadTask(conversation);
                        if (loadMsgFromChatWindowTask != null) {
                            if (hasWindowTask(conversation.getRDialogId())) {
                                addWindowTask(conversation.getRDialogId(), loadMsgFromChatWindowTask);
                            }
                            // isNew is false here, so the task goes to lastMsgTasksByKey only when
                            // the dialog already has an entry there.
                            putChatWindowTask(conversation.getRDialogId(), loadMsgFromChatWindowTask, false);

                            loadPending(true);
                        }
                    }

                    return null;
                }
            }.setPoolName(putLoadTaskPoolName).start();
        }
    }

    //加载消息时使用
    public void addCurrExecutingLoadTask(LoadMsgFromChatWindowTask loadMsgFromChatWindowTask) {
        LogUtils.debug(TAG, "addCurrExecutingLoadMsgFromChatWindowTask(),loadMsgFromChatWindowTask:" + loadMsgFromChatWindowTask);

        if (loadMsgFromChatWindowTask == null) {
            return;
        }

        chatWindowTasksLock.writeLock().lock();
        try {
            // The contains check keeps a task from being counted twice against the cap of two.
            if (!currExecutingLoadTasks.contains(loadMsgFromChatWindowTask)) {
                currExecutingLoadTasks.add(loadMsgFromChatWindowTask);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            chatWindowTasksLock.writeLock().unlock();
        }

        LogUtils.debug(TAG, "addCurrExecutingLoadMsgFromChatWindowTask() finish, currExecutingLoadMsgFromChatWindowTasks.size():" + currExecutingLoadTasks.size());
    }

    public LoadMsgFromChatWindowTask getFirstLoadTask() {
        dialogFutureLock.readLock().lock();
        try {
            // Peeks only: lastMsgTasksByKey entries are served before loadTasksByDialog entries,
            // in insertion order, and pollNextTask removes the returned one through resetMsgState.
            if (!lastMsgTasksByKey.isEmpty()) {
                for (Map.Entry<String, LoadMsgFromChatWindowTask> entry : lastMsgTasksByKey.entrySet()) {
                    return entry.getValue();
                }
            }

            if (loadTasksByDialog.isEmpty()) {
                return null;
            }

            for (Map.Entry<String, LoadMsgFromChatWindowTask> entry : loadTasksByDialog.entrySet()) {
                return entry.getValue();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            dialogFutureLock.readLock().unlock();
        }

        return null;
    }

    /**
     * 更新会话可视区域
     *
     * @param conversations
     */
    public void updateConversationVisibleRegion2(final List<Conversation> conversations) {

        if (conversations == null || conversations.size() == 0) {
            return;
        }

        LogUtils.debug(TAG, "updateConversationVisibleRegion()");

        new PriorityThreadPoolExecutor.PriorityTask<Object>(1L) {
            @Override
            public Object compute() {
                // Preloads queued for conversations no longer visible are dropped first, so only
                // the listed conversations' preloads remain in loadingTasksByDialog.
                clearWindowTasksByKey();

                for (Conversation conversation : conversations) {

                    if (conversation == null) {
                        continue;
                    }

                    // A conversation is preloaded when it never loaded messages, has no cached
                    // flag entry, or Depot reports no current cache for it.
                    if (conversation.getFirstMessageTime() <= 0 || !containsCachedFlag(conversation.getRDialogId()) || Depot.getInstance(userId).noCurrDialogCache(conversation.getRDialogId())) {
                        //预加载
                        LoadMsgFromChatWindowTask loadMsgFromChatWindowTask = Depot.getInstance(userId).getPreloadTask(conversation);

                        if (loadMsgFromChatWindowTask != null) {
                            addWindowTask(conversation.getRDialogId(), loadMsgFromChatWindowTask);
                            loadPending(true);
                        }
                    }

                    // A sync task is queued only when none is queued and no load record exists for
                    // the dialog.
                    if (!hasScheduleConversation(conversation.getRDialogId()) && getLoadState(conversation.getRDialogId()) == null) {
                        ChatMsgLoader.getInstance(userId).cacheConversation(conversation);
                    }
                }

                return null;
            }
        }.setPoolName(putLoadTaskPoolName).start();
    }

    /**
     * 预加载任务执行时
     *
     * @param task
     */
    public void addCurrExecutingPreLoadTask(LoadMsgFromChatWindowTask task) {
        LogUtils.debug(TAG, "addCurrExecutingPreLoadMsgFromChatWindowTask(),loadMsgFromChatWindowTask:" + task);

        if (task == null) {
            return;
        }

        currExecutingPreLoadLock.writeLock().lock();
        try {
            // The contains check keeps a task from counting twice against the cap of one.
            if (!currExecutingPreLoadTasks.contains(task)) {
                currExecutingPreLoadTasks.add(task);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            currExecutingPreLoadLock.writeLock().unlock();
        }

        LogUtils.debug(TAG, "addCurrExecutingPreLoadMsgFromChatWindowTask() finish");
    }

    /**
     * 加载msgId前后的一页消息，不足一页时再向另一侧补齐
     *
     * @param conversation
     */
    FetchResult loadMsgPage(Conversation conversation, long msgId, long discussionId, int size, boolean forScroll) {

        if (conversation == null) {
            return null;
        }

        // A negative size becomes 5. A size of 0 asks for 0 messages, which loadMessagesFull
        // rejects as a parameter error.
        if (size < 0) {
            size = 5;
        }

        RowDiscussion discussion = null;
        int discussionSeq = 0;
        // For scroll requests, a start message limited to the discussion view switches the load to
        // that discussion, starting at the message's discussion sequence.
        if (forScroll) {
            RowImMessage msg = ImMessageCache.getInstance(userId).getMsgByServerIdOrDb(conversation.getRDialogId(), msgId);
            if (msg != null && msg.getDiscussionId() > 0 && msg.isShowInDiscussionOnly()) {

                discussion = DiscussionManager.getInstance(userId).getDiscussion(conversation.getRDialogId(), msg.getDiscussionId());

                discussionSeq = msg.getDiscussionSeq();
            }
        }

        FetchResult fetchResult;

        // The first load goes forward for the larger half, size - size / 2. Example: size 10 loads
        // 5 forward; if only 3 come back, the backward load asks for 7 + 1.
        if (discussion != null) {
            fetchResult = loadDiscussionMsg(conversation, discussion, false, msgId, discussionId, discussionSeq, size - size / 2, true, false, LoadMsgFromChatWindowTask.ChatWindowLoadType.commonLoad
                    , MsgManager.GetMsgFromServerType.common, true);
        } else {
            fetchResult = loadMessagesFull(conversation, msgId, discussionId, size - size / 2, true, false, LoadMsgFromChatWindowTask.ChatWindowLoadType.commonLoad
                    , MsgManager.GetMsgFromServerType.common, false, true, -1L);
        }

        if (fetchResult != null && fetchResult.messages.size() > 0 && (fetchResult.messages.size() < size)) {

            int secondSize = size - fetchResult.messages.size();

            FetchResult secondResult;

            if (discussion != null) {
                // The extra one in the backward request is the start message, which both halves
                // contain.
                secondResult = loadDiscussionMsg(conversation, discussion, false, msgId, discussionId, discussionSeq,
                        secondSize + 1, false, false, LoadMsgFromChatWindowTask.ChatWindowLoadType.commonLoad
                        , MsgManager.GetMsgFromServerType.common, true);
            } else {
                secondResult = loadMessagesFull(conversation, msgId, discussionId, secondSize + 1, false, false, LoadMsgFromChatWindowTask.ChatWindowLoadType.commonLoad
                        , MsgManager.GetMsgFromServerType.common, false, true, -1L);
            }

            if (secondResult != null) {
                if (secondResult.error == null) {

                    if (secondResult.messages != null && secondResult.messages.size() > 0) {

                        //合并，去掉与第一页重复的消息
                        if (fetchResult.messages.contains(secondResult.messages.get(secondResult.messages.size() - 1))) {
                            secondResult.messages.remove(secondResult.messages.size() - 1);
                        }

                        fetchResult.messages.addAll(0, secondResult.messages);
                    }

                    // Flags only accumulate: either half reaching an end marks the merged page as
                    // reaching it, while an error in the backward half replaces the page's error.
                    if (secondResult.finished) {
                        fetchResult.finished = true;
                    }

                    if (secondResult.cancelled) {
                        fetchResult.cancelled = true;
                    }

                } else {
                    fetchResult.error = secondResult.error;
                }

            }
        }

        return fetchResult;
    }

    /**
     * 隐藏状态变化,更新讨论组消息浮层
     */
    public void updateDiscussionMsgState(String rDialogId, long discussionId, boolean bShow, DefaultImplMessage msg, DefaultImplMessage oldMsg) {

        //计划消息/临时消息
        if ((msg != null && msg.isScheduleData())
                || (oldMsg != null && oldMsg.isScheduleData()) || QuickReplyHelper.isDialogTag(rDialogId)
                ) {
            return;
        }

        RowDiscussion discussion = DiscussionManager.getInstance(userId).getDiscussion(rDialogId, discussionId);

        if (!bShow) {

            //根据upd的msg判断是否要更新讨论组浮层
            if (discussion == null || oldMsg == null) {
                return;
            }

            long serverId = oldMsg.getMsgServerId();
            long uuid = oldMsg.getSubId();

            // A hidden or removed message matters only if it is the discussion's shown message,
            // matched by server id and sub id; the latest remaining discussion message then takes
            // its place.
            if (discussion.getShowMessageId() != serverId || discussion.getFirstMessageId() != uuid) {
                return;
            }

            //还有后续的消息，更新浮层
            DefaultImplMessage showMsg = ImMessageCache.getInstance(userId).getLatestDiscussionMsg(rDialogId, discussionId);

            if (showMsg != null) {
                DiscussionManager.getInstance(userId).updateLastShown(rDialogId, bShow, discussionId, showMsg);
            }

            return;
        }

        if (discussion == null) {
            //未显示的讨论组消息
            return;
        }

        if (msg == null || msg.isNotVisible(false)) {
            return;
        }

        long serverId = msg.getMsgServerId();
        long uuid = msg.getSubId();

        // A new message replaces the shown one only if it is newer by server id, then sub id.
        // Example: shown (200, sub 3); (200, sub 5) replaces it and (200, sub 2) does not.
        if (serverId < discussion.getShowMessageId()) {
            //小于显示消息时，不处理
            return;
        }

        if (serverId == discussion.getShowMessageId() && uuid <= discussion.getFirstMessageId()) {
            return;
        }

        //收到的就是其中一条,需判断最新是否删除了
        RowImMessage dbMsg = ImMessageCache.getInstance(userId).getMsgByUuid(rDialogId, msg.getMsgServerId(), msg.getUuid());

        // A stored copy already marked deleted keeps the message from being shown.
        if (dbMsg != null && dbMsg.isDeleted()) {
            return;
        }

        DiscussionManager.getInstance(userId).updateLastShown(rDialogId, bShow, discussionId, msg);
    }

    /**
     * 记录最后一次加载submmit
     * 判断本地记录的最后一次submit与当前发送的时间比较更新保存
     */
    public void putLatestLoadRecord(String rDialogId, long oldTime, boolean isSync) {

        if (TextUtils.isEmpty(rDialogId) || oldTime <= 0) {
            return;
        }

        conversationTimesLock.writeLock().lock();
        try {
            // A record is replaced when absent, when older, or when of the same time but not from
            // sync while the new one is. Example: stored (100, false) becomes (100, true); stored
            // (100, true) is not replaced by (100, false).
            if (!conversationLastTimes.containsKey(rDialogId) || conversationLastTimes.get(rDialogId).first < oldTime ||
                    (conversationLastTimes.get(rDialogId).first == oldTime && !conversationLastTimes.get(rDialogId).second && isSync)) {
                conversationLastTimes.put(rDialogId, new Pair<>(oldTime, isSync));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            conversationTimesLock.writeLock().unlock();
        }
    }

    LoadMsgFromChatWindowTask pollDelayedLoadTask() {
        LoadMsgFromChatWindowTask loadMsgFromChatWindowTask = null;

        pendingTasksLock.writeLock().lock();
        try {
            // The first dialog in insertion order gives up one of its tasks; which one is up to
            // the HashMap's iteration order.
            if (pendingTasksByDialog.isEmpty()) {
                return null;
            }

            for (Map.Entry<String, HashMap<Long, LoadMsgFromChatWindowTask>> outerEntry : pendingTasksByDialog.entrySet()) {

                if (outerEntry == null) {
                    continue;
                }

                HashMap<Long, LoadMsgFromChatWindowTask> tasks = outerEntry.getValue();

                if (!tasks.isEmpty()) {

                    for (Long key : tasks.keySet()) {
                        // Breaking right after the removal leaves the key-set loop before its
                        // iterator is used again.
                        loadMsgFromChatWindowTask = tasks.remove(key);
                        break;
                    }
                }

                // An emptied per-dialog map is dropped so hasPendingTasks no longer reports the
                // dialog.
                if (tasks.isEmpty()) {
                    pendingTasksByDialog.remove(outerEntry.getKey());
                }

                if (loadMsgFromChatWindowTask != null) {
                    break;
                }
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            pendingTasksLock.writeLock().unlock();
        }

        return loadMsgFromChatWindowTask;
    }

    public void notifyMsgChanged(String rDialogId, boolean bShow, DefaultImplMessage msgNew, DefaultImplMessage msgOld, List<DefaultImplMessage> updates) {
        // Routes a change to handleMessageUpdate with no completion callback.
        handleMessageUpdate(rDialogId, bShow, msgNew, msgOld, updates, null);
    }

    public void addPendingLoadTask(LoadMsgFromChatWindowTask loadTask) {
        pendingTasksLock.writeLock().lock();
        try {
            String rDialogId = loadTask.conversation.getRDialogId();

            HashMap<Long, LoadMsgFromChatWindowTask> tasks = pendingTasksByDialog.get(rDialogId);

            if (tasks == null) {
                tasks = new HashMap<>();
                pendingTasksByDialog.put(rDialogId, tasks);
            }

            // Tasks are keyed by lastSyncTime, so a later task with the same time replaces the
            // earlier one for that dialog.
            tasks.put(loadTask.lastSyncTime, loadTask);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            pendingTasksLock.writeLock().unlock();
        }
    }

    /**
     * Returns the current latch, which may be null before ensureSyncLatch has run.
     */
    public CountDownLatch getLoadLatch() {
        latchLock.readLock().lock();
        try {
            return loadLatch;
        } finally {
            latchLock.readLock().unlock();
        }
    }

    public void handleMessageUpdate(String dialogId, boolean isNew, DefaultImplMessage newMessage, DefaultImplMessage fromMessage, List<DefaultImplMessage> msgList, CallbackUtils.BiCallback<Long, Long> completed) {
        // Scheduled messages and quick-reply dialogs never change the conversation list entry.
        if (newMessage != null && newMessage.isScheduleData()) {
            return;
        }

        if (fromMessage != null && fromMessage.isScheduleData()) {
            return;
        }

        if (QuickReplyHelper.isDialogTag(dialogId)) {
            return;
        }

        // A removed or updated message that mentioned the user or was an edit also refreshes the
        // current dialog's entry from its latest visible message.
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
                // An old message matters only when it is the conversation's last message, an edit
                // of it, or in a bundle whose id equals the dialog's getDraft value; the entry is
                // then rebuilt, preferring a latest main message shown as deleted (other than
                // REFERENCE). With no visible message left, refreshConversation runs in the
                // background.
                if (conversation.getLastMsgServerId() == msgId && conversation.getLastMsgSubId() == subId
                        || ("Edit".equals(fromMessage.getServerType()) && fromMessage.getRelated_message_id() == conversation.getLastMsgServerId())
                        || (!TextUtils.isEmpty(bundleId)
                        && TextUtils.equals(bundleId, ConversationRouter.getInstance(userId).getDraft(dialogId)))) {
                    DefaultImplMessage lastVisibleMessage = ImMessageCache.getInstance(userId).getLatestVisibleMsg(dialogId);
                    if (lastVisibleMessage != null) {
                        ConversationRouter.getInstance(userId).updateLastMsg(dialogId, isNew, lastVisibleMessage, msgList, completed);
                        DefaultImplMessage lastMainMessage = ImMessageCache.getInstance(userId).getLatestMainMsg(dialogId);
                        if (lastMainMessage != null && lastMainMessage.showDeleted() && !"REFERENCE".equals(lastMainMessage.getServerType())) {
                            ConversationRouter.getInstance(userId).updateLastMsgWithIds(dialogId, false, lastMainMessage, msgId, subId);
                        } else {
                            ConversationRouter.getInstance(userId).updateLastMsgWithIds(dialogId, false, lastVisibleMessage, msgId, subId);
                        }
                    } else {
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
                // Hidden messages, messages shown only in discussions and messages below the
                // conversation's minimum server id never become the last message.
                if (newMessage.isNotVisible(true)) {
                    return;
                }

                if (newMessage.belong2DiscussionMsg() && newMessage.isShowInDiscussionOnly()) {
                    return;
                }

                if (newMessage.getMsgServerId() < conversation.getMinMsgServerId()) {
                    //消息id比conversation的msgid小，不更新
                    return;
                }

                String bundleId = newMessage.getBundleId();
                // For a bundle matching the getDraft value, with no list supplied, the whole
                // bundle is loaded, the new message replaces its stored copy, and the bundle's
                // last member becomes the message compared below. This has to come before that
                // comparison.
                if (!TextUtils.isEmpty(bundleId)
                        && TextUtils.equals(bundleId, ConversationRouter.getInstance(userId).getDraft(dialogId))
                        && msgList == null) {


                    List<DefaultImplMessage> bundleMsgList = ImMessageCache.getInstance(userId).getBundleMsgs(newMessage);
                    if (bundleMsgList != null && bundleMsgList.size() > 0) {
                        for (int i = 0; i <= bundleMsgList.size() - 1; i++) {
                            DefaultImplMessage bundleMsg = bundleMsgList.get(i);
                            if (newMessage.getMsgServerId() == bundleMsg.getMsgServerId() && newMessage.getSubId() == bundleMsg.getSubId()) {
                                bundleMsgList.set(i, newMessage);
                                break;
                            }
                        }
                    }

                    if (bundleMsgList != null && bundleMsgList.size() > 0) {
                        newMessage = bundleMsgList.get(bundleMsgList.size() - 1);
                    }
                    msgList = bundleMsgList;
                }
                if (newMessage.getMsgServerId() < conversation.getLastMsgServerId()) {
                    //消息id比conversation的msgid小，不更新
                    return;
                }

                DefaultImplMessage latestMainMessage = ImMessageCache.getInstance(userId).getMsgByUuid(dialogId, newMessage.getMsgServerId(), newMessage.getUuid());
                // The stored copy decides: hidden keeps the entry as is, and shown-as-deleted
                // (other than REFERENCE) is displayed instead of updating the last message.
                if (latestMainMessage != null && latestMainMessage.isNotVisible(true)) {
                    return;
                }

                if (latestMainMessage != null && latestMainMessage.showDeleted() && !"REFERENCE".equals(latestMainMessage.getServerType())) {
                    ConversationRouter.getInstance(userId).showLastMsg(dialogId, true, latestMainMessage);
                    return;
                }
                ConversationRouter.getInstance(userId).updateLastMsg(dialogId, isNew, newMessage, msgList, completed);
            }
        }
    }

    public void setUpdatingState(String key, boolean state) {
        cachedFlagsLock.writeLock().lock();
        try {
            // Stores the flag read by getCachedFlag and containsCachedFlag; true marks a dialog
            // taken by putWindowTask and makes preload requests skip it.
            cachedFlags.put(key, state);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            cachedFlagsLock.writeLock().unlock();
        }
    }


    public void refreshLastMessage(String dialogId) {
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }
        // Rebuilds the conversation entry in the background from the latest visible message,
        // preferring a latest main message shown as deleted (other than REFERENCE); with no
        // visible message, refreshConversation takes over.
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
            // The same dialog may be added more than once; containsSyncedConversation only needs
            // one entry.
            dialogIds2.add(key);
        } finally {
            currExecutingLock.writeLock().unlock();
        }
    }

    public void addMsgIdForKey(String key, long msgId) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The set is created on first use for the dialog.
        HashSet<Long> msgIds = discussionSeqsByDialog.get(key);
        if (msgIds == null) {
            msgIds = new HashSet<>();
            discussionSeqsByDialog.put(key, msgIds);
        }
        msgIds.add(msgId);
    }

    public void addRepeatLoadTask(LoadMsgFromChatWindowTask task) {
        LogUtils.debug(TAG, "addRepeatLoadMsgFromChatWindowTask(),loadMsgFromChatWindowTask:" + task);
        if (task == null) {
            return;
        }

        currExecutingPreLoadLock.writeLock().lock();
        try {
            // A task already parked, by equals, is not added twice.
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
            // Counts preloads waiting in both maps behind getFirstLoadTask; isIdle combines it
            // with getPreloadTaskCount.
            return loadTasksByDialog.size() + lastMsgTasksByKey.size();
        } finally {
            dialogFutureLock.readLock().unlock();
        }
    }

    public void cacheConversation(Conversation conversation) {
        // Conversations with sync disabled are never queued.
        if (conversation == null || conversation.isSyncDisabled()) {
            return;
        }
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // The check and the put hold the lock separately, but every put here runs under
                // the addSyncAfterLoginTaskName tag, whose pool the constructor sizes to one
                // thread.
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
            // Counts preloads waiting in loadingTasksByDialog.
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
            // The set keeps a listener added twice only once.
            listeners.add(rangeSyncTask);
        } finally {
            listenerLock.writeLock().unlock();
        }
    }

    public Pair<Long, Boolean> getLoadState(String dialogId) {
        if (TextUtils.isEmpty(dialogId)) {
            return null;
        }
        conversationTimesLock.readLock().lock();
        try {
            // Returns the (time, isSync) record of putLatestLoadRecord, or null when none exists
            // or on an exception.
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
            // The set is created on first use for the dialog; removeDecryptFuture drops it again
            // once empty.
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

    public LoadMsgFromChatWindowTask getFirstPreloadTask() {
        loadingTasksLock.readLock().lock();
        try {
            if (loadingTasksByDialog.isEmpty()) {
                return null;
            }

            // Peeks at the oldest preload entry without removing it; pollNextTask removes it
            // through resetMsgState.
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

    public boolean hasLoadTask(String dialogId) {
        if (TextUtils.isEmpty(dialogId)) {
            return false;
        }
        dialogFutureLock.readLock().lock();
        try {
            // True when either preload map behind getFirstLoadTask holds the dialog;
            // preloadConversation uses this to avoid queueing it twice.
            return loadTasksByDialog.containsKey(dialogId) || lastMsgTasksByKey.containsKey(dialogId);
        } finally {
            dialogFutureLock.readLock().unlock();
        }
    }

    /**
     * Loads both sides of a discussion position at once: older messages, limit plus one, on a
     * background thread, and newer ones, maxLegalSeq of them, on the calling thread. The caller's
     * forward argument is passed as the local-only flag of both loads. The background half is
     * awaited for at most 10 seconds and then merged; if it is not done by then, its result is
     * left out.
     */
    FetchResult loadWindowMessagesRetry(Conversation conversation, RowDiscussion discussion, long windowStartId, long locate, int startSeq, int limit, int maxLegalSeq, boolean forward, LoadMsgFromChatWindowTask.ChatWindowLoadType type) {
        ResultHolder holder = new ResultHolder();
        CountDownLatch latch = new CountDownLatch(1);
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                holder.result = loadMessagesAround(conversation, discussion, windowStartId, locate, startSeq, limit + 1, false, forward, type, MsgManager.GetMsgFromServerType.common);
                String dd = "";
                for (DefaultImplMessage msg : holder.result.messages) {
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

        // With an empty newer half, only the older half's finished flag is copied, and only when
        // result2 is not null.
        if (result2 == null || result2.messages.size() <= 0) {
            if (holder.result != null) {
                if (holder.result.finished) {
                    if (result2 != null) {
                        result2.finished = true;
                    }
                }
            }
        } else {
            String dd = "";
            for (DefaultImplMessage msg : result2.messages) {
                dd += "," + msg.getUuid() + "-" + msg.getBundleId();
            }

            if (holder.result != null) {
                if (holder.result.error != null) {
                    result2.error = holder.result.error;
                } else {
                    if (holder.result.messages != null && holder.result.messages.size() > 0) {
                        // The older half ends with the start message, which the newer half also
                        // holds, so it is dropped; when it is absent, the lazy bundle members
                        // collected by either half are added instead.
                        if (result2.messages.contains(holder.result.messages.get(holder.result.messages.size() - 1))) {
                            holder.result.messages.remove(holder.result.messages.size() - 1);
                        } else {
                            if (holder.result.getLazyMessages().size() > 0) {
                                holder.result.messages.addAll(holder.result.getLazyMessages());
                            } else if (result2.getLazyMessages().size() > 0) {
                                for (DefaultImplMessage lazyMsg : result2.getLazyMessages()) {
                                    result2.messages.add(0, lazyMsg);
                                }
                            }
                        }
                        result2.messages.addAll(0, holder.result.messages);
                        // A LinkedHashSet removes any remaining duplicates while keeping the
                        // older-then-newer order.
                        LinkedHashSet msgSet = new LinkedHashSet(result2.messages);
                        result2.messages = new ArrayList(msgSet);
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

    public void preloadConversation(Conversation conversation, boolean forceLoad) {
        if (conversation == null) {
            return;
        }
        // Conversations with a larger sort time get a smaller priority number. Example: sort time
        // 1000 gives Long.MAX_VALUE - 1000.
        long priority = Long.MAX_VALUE - conversation.getSortTime();
        new PriorityThreadPoolExecutor.PriorityTask<Object>(priority) {
            @Override
            public Object compute() {
                // A dialog with a cached flag entry or an already queued preload is skipped, and
                // new preloads stop once Depot holds 500 cached entries.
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
                // A sync task is queued only when none is queued and no load record exists for the
                // dialog.
                if (!hasScheduleConversation(conversation.getDialogId()) && getLoadState(conversation.getDialogId()) == null) {
                    getInstance(userId).cacheConversation(conversation);
                }
                return null;
            }
        }.setPoolName(putLoadTaskPoolName).start();
    }

    FetchResult loadHistoryMessages(Conversation conversation, long lastMsgId, long windowStartId, int lastMsgSeq, int clickMsgSeq, boolean forward, LoadMsgFromChatWindowTask.ChatWindowLoadType type) {
        // Passes the positions straight on, with the session-list flag false, so the start message
        // is not forced into the result.
        return loadMessagesBlocking(conversation, lastMsgId, windowStartId, lastMsgSeq, clickMsgSeq, forward, type, false);
    }

    public void removeLoadTasks(String dialogId) {
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }

        // Runs on the put pool, so it takes effect after window tasks for this dialog that
        // putWindowTask submitted earlier. Running and parked tasks are not touched.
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
     * Loads both sides of a message at once: older messages, startSeq plus one, on a background
     * thread, and newer ones, limit of them, on the calling thread. The caller's forward argument
     * lands in the localonly position of both loads, and sessionListEvent becomes
     * includeStartMsgId. Example: startSeq 10 and limit 10 load 11 older and 10 newer; the shared
     * start message is dropped from the older half, giving 20.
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
        // The older half is awaited without a timeout, but only when the newer half returned
        // messages or no error.
        if (result2 != null && (result2.messages.size() != 0 || result2.error == null)) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                LogUtils.logException(e);
            }

            if (holder.result != null) {
                if (holder.result.error != null) {
                    result2.error = holder.result.error;
                } else {
                    if (holder.result.messages != null && holder.result.messages.size() > 0) {
                        // The older half ends with the start message, which the newer half also
                        // holds, so it is dropped; when it is absent, the lazy bundle members of
                        // either half are added instead.
                        if (result2.messages.contains(holder.result.messages.get(holder.result.messages.size() - 1))) {
                            holder.result.messages.remove(holder.result.messages.size() - 1);
                        } else {
                            if (holder.result.getLazyMessages().size() > 0) {
                                holder.result.messages.addAll(holder.result.getLazyMessages());
                            } else if (result2.getLazyMessages().size() > 0) {
                                for (DefaultImplMessage lazyMsg : result2.getLazyMessages()) {
                                    result2.messages.add(0, lazyMsg);
                                }
                            }
                        }
                        result2.messages.addAll(0, holder.result.messages);
                        // A LinkedHashSet removes remaining duplicates while keeping
                        // older-then-newer order; the older half's finished and cancelled flags
                        // then carry over.
                        LinkedHashSet msgSet = new LinkedHashSet(result2.messages);
                        result2.messages = new ArrayList(msgSet);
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

    public void removeLoadTask(String dialogId, long locate) {
        // Removes the one delayed task stored under locate as its lastSyncTime; an emptied
        // per-dialog map stays until pollDelayedLoadTask drops it.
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

    public void resetMsgState(String dialogId, boolean cancelWrite) {
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }

        // The flag is stored first, then the dialog leaves all three preload maps, so a dialog
        // taken by putWindowTask (true) stops being preloaded and one polled by pollNextTask
        // (false) may be preloaded again.
        setUpdatingState(dialogId, cancelWrite);

        removeWindowTask(dialogId);
        removeTasksByKey(dialogId);
    }

    /**
     * Carries a result from a background thread to the waiting caller; the field is written before
     * countDown and read after await, and the latch makes that write visible.
     */
    static class ResultHolder {
        FetchResult result;
    }
}
