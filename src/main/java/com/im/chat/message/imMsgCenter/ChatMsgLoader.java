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

    public static String LOAD_DIALOG_PREFIX = "LD-";
    public static String LSCD_PREFIX = "LSCD-";
    public static String PRE_PREFIX = "PRE-";
    public static String WINDOW_PREFIX = "W-";

    static final int FIRST_PRIORITY = 1;
    static final int POOL_TYPE_WINDOW = 2;
    static final int SINGLE_POOL_SIZE = 1;
    static HashMap<Long, ChatMsgLoader> INSTANCES = new HashMap<>();
    long userId;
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
    public boolean running = false;

    AtomicInteger counter = new AtomicInteger(0);

    List<String> dialogIds2 = new ArrayList<>();

    private final ReentrantReadWriteLock currExecutingLock = new ReentrantReadWriteLock();
    private final List<LoadMsgFromChatWindowTask> currExecutingLoadTasks = new ArrayList<>();


    private final ReentrantReadWriteLock chatWindowTasksLock = new ReentrantReadWriteLock();
    private final List<LoadMsgFromChatWindowTask> currExecutingPreLoadTasks = new ArrayList<>();
    private final List<LoadMsgFromChatWindowTask> pendingPreLoadTasks = new ArrayList<>();

    private final ReentrantReadWriteLock currExecutingPreLoadLock = new ReentrantReadWriteLock();

    public HashMap<String, Pair<Long, Boolean>> conversationLastTimes = new HashMap<String, Pair<Long, Boolean>>();
    private final ReentrantReadWriteLock conversationTimesLock = new ReentrantReadWriteLock();

    CountDownLatch loadLatch = null;
    ReentrantReadWriteLock latchLock = new ReentrantReadWriteLock();

    private final LinkedHashMap<String, LoadMsgFromChatWindowTask> loadingTasksByDialog = new LinkedHashMap<String, LoadMsgFromChatWindowTask>();
    private final ReentrantReadWriteLock loadingTasksLock = new ReentrantReadWriteLock();

    private final LinkedHashMap<String, LoadMsgFromChatWindowTask> loadTasksByDialog = new LinkedHashMap<String, LoadMsgFromChatWindowTask>();

    private final LinkedHashMap<String, LoadMsgFromChatWindowTask> lastMsgTasksByKey = new LinkedHashMap<String, LoadMsgFromChatWindowTask>();

    private final ReentrantReadWriteLock dialogFutureLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock cachedFlagsLock = new ReentrantReadWriteLock();
    private final HashMap<String, Boolean> cachedFlags = new HashMap<String, Boolean>();
    private final Map<String, HashSet<DecryptFuture>> decryptFutures = new HashMap<String, HashSet<DecryptFuture>>();
    private final ReentrantReadWriteLock decryptFuturesLock = new ReentrantReadWriteLock();

    public LinkedHashSet<String> dialogIds = new LinkedHashSet<String>();
    public HashMap<String, HashSet<Long>> discussionSeqsByDialog = new HashMap<String, HashSet<Long>>();
    private final ReentrantReadWriteLock chatLock = new ReentrantReadWriteLock();

    private final HashMap<String, ArrayDeque<LoadMsgFromChatWindowTask>> dialogTaskQueues  = new LinkedHashMap<String, ArrayDeque<LoadMsgFromChatWindowTask>>();
    private final ReentrantReadWriteLock pendingTasksLock = new ReentrantReadWriteLock();
    private final HashMap<String, HashMap<Long, LoadMsgFromChatWindowTask>> pendingTasksByDialog  = new LinkedHashMap<String, HashMap<Long, LoadMsgFromChatWindowTask>>();

    private final LinkedHashMap<String, MsgSyncTask> conversationCaches = new LinkedHashMap<String, MsgSyncTask>();
    private final ReentrantReadWriteLock conversationCachesLock = new ReentrantReadWriteLock();

    private final LinkedHashSet<RangeSyncTask> listeners = new LinkedHashSet<RangeSyncTask>();
    private final ReentrantReadWriteLock listenerLock = new ReentrantReadWriteLock();

    /**
     * Each user gets their own set of pools, because every name has the user id appended. For
     * example, "SYNC_MSG_POOL" with user 42 becomes "SYNC_MSG_POOL42". Only the window pool runs
     * two tasks at once; the others run one at a time.
     */
    public ChatMsgLoader(long userId) {
        this.userId = userId;
        putLoadTaskPoolName += userId;
        preLoadPoolName += userId;
        loadMsgFromWindowPoolName += userId;
        loadLastMsgPoolName += userId;
        syncMsgPoolName += userId;
        addSyncAfterLoginTaskName += userId;
        checkMsgUpdatingName += userId;
        loadScheduleMsgsPoolName += userId;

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
     * Loads the scheduled messages of one dialog and waits for them to decrypt. An empty dialogId
     * gets a result carrying loadParamError. An empty list, a decrypt timeout or any exception
     * gives a result with no messages and no error.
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
            // Decryption is started before the size check, so an empty list still passes through
            // the future.
            decryptMessages(msgs, future);
            LogUtils.debug(LSCD_PREFIX + "cost", "check local cost:" + (System.currentTimeMillis() - startT1));
            if (msgs.size() == 0) {
                return messages;
            }
            startT1 = System.currentTimeMillis();
            // Tells the future that no more messages will be counted. Only after that can get()
            // know when all of them are done.
            future.finishCountDecrptNum();
            LogUtils.debug(LSCD_PREFIX + "cost", "finishCountDecrptNum cost:" + (System.currentTimeMillis() - startT1));
            // Waits at most 20 seconds. On timeout the messages are dropped rather than returned
            // undecrypted.
            boolean decryptOk = future.get(20L, TimeUnit.SECONDS);
            if (!decryptOk) {
                LogUtils.errorNoTag("load schedule msg but wait msg decrypt timeout");
                return messages;
            }
            messages.messages = msgs;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return messages;
    }

    /**
     * Orders by server id, then by sub id for equal server ids. Returns only -1, 0 or 1.
     */
    private static int compareMessages(DefaultImplMessage m1, DefaultImplMessage m2) {
        return m1.getMsgServerId() == m2.getMsgServerId() ? (m1.getSubId() == m2.getSubId() ? 0 : (m1.getSubId() - m2.getSubId() > 0 ? 1 : -1))
                : (m1.getMsgServerId() - m2.getMsgServerId() > 0 ? 1 : -1);
    }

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
     * Decides whether msg is at or after the position stored on the conversation. A null on either
     * side counts as not newer.
     */
    private static boolean isNewerThanLast(Conversation conv, DefaultImplMessage msg) {
        if (conv == null || msg == null) {
            return false;
        }

        // A negative stored time means nothing is recorded yet, so any message counts as newer.
        if (conv.getFirstMessageTime() < 0) {
            return true;
        }

        // Equal server ids fall back to sub id. An equal sub id still counts as newer, so
        // re-applying the same message passes.
        if (conv.getFirstMessageTime() < msg.getMsgServerId()) {
            return true;
        } else if (conv.getFirstMessageTime() == msg.getMsgServerId() && conv.getLastMessageTimeLocal() <= msg.getSubId()) {
            return true;
        }
        return false;
    }

    /**
     * Only runs when the network is connected and this is not the last message. Returns true when
     * the removal was started, false when nothing was touched.
     */
    private boolean removeMessageAndIndex(final List<DefaultImplMessage> msgs, final DefaultImplMessage message, boolean deleteLastMsg) {
        if (NetworkUtils.isConnected() && !deleteLastMsg) {
            // The list entry is removed on the caller's thread. Search index and cache cleanup run
            // afterwards on a background task.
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
                            if (message.isAitSelf() || message.getEditMsgId() > 0) {
                                String dbId = ImMessageUtils.joinWithUnderscore(message.getDialogId(), message.getUuid());
                                // The special-dialog entry is keyed by dialogId_uuid and the time
                                // shifted left by 8. For example, time 5 gives 1280.
                                MsgCenterHelper.getMessageCache(userId).removeMessage(ConversationRouter.getConversationStore(userId).getSpecialDialogId(), dbId, (message.getTime() << 8), null);
                            }
                        }
                    };

                    // The runnable is passed to the cache removal, so the special-dialog cleanup
                    // is handed over together with the main entry's removal.
                    MsgCenterHelper.getMessageCache(userId).removeMessage(message.getDialogId(), message.getUuid(), message.getMsgServerId(), runnable);
                    ChatMsgLoader.this.notifyMsgChanged(message.getDialogId(), false, null, message, null);
                }
            }.setTag("THREADS_MSG_COMMON").setNeedCheckUser(true).start();
            return true;
        }
        return false;
    }

    /** 按 isPreTask 选择预加载或窗口任务，执行数未满时启动下一个 */
    private void loadPending(boolean isPreTask) {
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

    /**
     * Returns the loader for the given user id. Any id of 0 or below builds a new loader stored
     * under -1 on every call, replacing the previous one.
     */
    public static ChatMsgLoader getInstance(long userid) {
        if (userid <= 0) {
            LogUtils.error("userid <= 0");
            ChatMsgLoader loader = new ChatMsgLoader(-1);
            INSTANCES.put(-1L, loader);
            return loader;
        }

        if (INSTANCES.get(userid) == null) {
            synchronized (ChatMsgLoader.class) {
                if (INSTANCES.get(userid) == null) {
                    ChatMsgLoader loader = new ChatMsgLoader(userid);
                    INSTANCES.put(userid, loader);
                }
            }
        }
        return INSTANCES.get(userid);
    }

    private LoadMsgFromChatWindowTask pollPutTask() {
        chatLock.writeLock().lock();
        LoadMsgFromChatWindowTask task = null;
        try {
            if (!dialogTaskQueues.isEmpty()) {
                // 取最后加入的会话队列
                Map.Entry<String, ArrayDeque<LoadMsgFromChatWindowTask>> lastEntry = null;
                // A LinkedHashMap keeps insertion order, so the last entry of this walk is the
                // most recently added dialog queue.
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
                    // An emptied queue is removed so the next poll moves on to the previous dialog
                    // instead of finding an empty deque.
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
        // When no queued task exists, this falls back to the delayed load tasks.
        return task == null ? pollDelayedLoadTask() : task;
    }

    /**
     * Preload tasks always come before load tasks. The dialog's message state is reset before the
     * task is handed out.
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

    /**
     * Counts the latch down only when no tasks are pending. The count check keeps this a no-op for
     * a missing or already released latch.
     */
    public void releaseLatch() {
        boolean canRelease = !hasPendingTasks();
        if (canRelease) {
            try {
                latchLock.writeLock().lock();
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
     * Loads the newest 20 messages on the last-message pool at the given priority. A null
     * conversation is ignored.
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
                    // The pending key is added only for a result without an error.
                    ChatMsgLoader.getInstance(userId).addPendingKey(conversation.getNormalizedDialogId());
                }

                // Called even for a failed or null result; applyLoadedMessages does nothing
                // without messages.
                ChatMsgLoader.this.applyLoadedMessages(conversation, last);
                return null;
            }
        }.setPoolName(loadLastMsgPoolName).start();
    }

    /**
     * Walks from the newest message backwards and picks the first non-null one that has no media
     * edit in progress. If every entry is skipped, message ends as the first element, which may be
     * null.
     */
    public void applyLoadedMessages(Conversation conversation, FetchResult result) {
        if (result != null && result.messages != null && result.messages.size() > 0) {
            int i = result.messages.size() - 1;
            DefaultImplMessage message = null;
            while (i >= 0) {
                message = result.messages.get(i);
                if (message != null) {
                    if (TextUtils.isEmpty(conversation.getNormalizedDialogId())) {
                        // An empty dialog id stops the search at the current message without
                        // checking its edit state.
                        break;
                    }
                    AuxiliaryStorage.MediaEditingInfo editingInfo = Depot.getMediaEditingInfo((int) conversation.getUserId(), conversation.getNormalizedDialogId(), message.getUuid());
                    if (editingInfo == null || editingInfo.mediaEditingMessage == null) {
                        break;
                    }
                }
                i--;
            }
            // The chosen message updates the conversation only if it is not older than the stored
            // position. Its discussion is updated whenever it has a discussion id above 0.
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
     * Delegates to loadDiscussionMsg with both boolean flags fixed to false.
     */
    FetchResult loadMessagesAround(final Conversation info, RowDiscussion discussion, long discussionId, long msgStart, int count, int window, boolean reload, boolean ascending, LoadMsgFromChatWindowTask.ChatWindowLoadType chatWindowLoadType, MsgManager.GetMsgFromServerType getMsgFromServerType) {
        return loadDiscussionMsg(info, discussion, false, discussionId, msgStart, count, window, reload, ascending, chatWindowLoadType, getMsgFromServerType, false);
    }

}
