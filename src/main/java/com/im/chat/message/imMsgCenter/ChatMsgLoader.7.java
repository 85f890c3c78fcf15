package com.im.chat.message.imMsgCenter;

import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PriorityThreadPoolExecutor;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.discussion.DiscussionManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.recent.ChangeFlags;
import com.im.chat.recent.ConversationRouter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 *从聊天窗中获取消息, 管理队列的任务
 */
public class ChatMsgLoader {
    public static String TAG = "e";
    public static String LSCD_PREFIX = "LSCD-";
    public static String WINDOW_PREFIX = "W-";
    static final int DEFAULT_PAGE_SIZE = 1;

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

    //当前执行的加载任务
    private final ReentrantReadWriteLock currExecutingLock = new ReentrantReadWriteLock();
    private final List<LoadMsgFromChatWindowTask> currExecutingLoadTasks = new ArrayList<>();

    private final ReentrantReadWriteLock chatWindowTasksLock = new ReentrantReadWriteLock();
    //当前执行的预加载任务
    private final List<LoadMsgFromChatWindowTask> currExecutingPreLoadTasks = new ArrayList<>();
    private final List<LoadMsgFromChatWindowTask> pendingPreLoadTasks = new ArrayList<>();
    private final ReentrantReadWriteLock currExecutingPreLoadLock = new ReentrantReadWriteLock();

    /**
     * The value holds the latest load time for a dialog and whether that load was a sync. It is
     * written under conversationTimesLock.
     */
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

    public HashMap<String, HashSet<Long>> discussionSeqsByDialog = new HashMap<>();

    //dialogId -> (lastSyncTime -> task)
    private final ReentrantReadWriteLock pendingTasksLock = new ReentrantReadWriteLock();
    /**
     * A LinkedHashMap keeps dialogs in the order their first pending task arrived.
     * pollDelayedLoadTask depends on this order.
     */
    private final HashMap<String, HashMap<Long, LoadMsgFromChatWindowTask>> pendingTasksByDialog = new LinkedHashMap<>();

    long userId;

    private final ReentrantReadWriteLock conversationCachesLock = new ReentrantReadWriteLock();

    /**
     * 会话变化时
     *
     * @param conversation
     * @param changeFlags
     */
    public void handleConversationChange(final Conversation conversation, final ChangeFlags changeFlags) {

        // A missing conversation or missing flags means nothing to do.
        if (conversation == null || changeFlags == null) {
            return;
        }

        // This is set only when the begin id changed without a clear-all. It triggers the begin-id
        // notification and the first load of the conversation further down.
        boolean sw = false;

        if (changeFlags.isBeginMsgIdChanged()) {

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
                        // for a boundary of 100. removeOldMsgs gets the boundary itself.
                        ImMessageCache.getInstance(userId).updateMaxDeletedId(conversation.getRDialogId(), toRMsgId);

                        ImMessageCache.getInstance(userId).removeOldMsgs(conversation.getRDialogId(), changeFlags.getClearInfo().getBoundaryMsgId());

                        //保存lastreadtime
                        ConversationRouter.getInstance(userId).updateLastReadTime(conversation, changeFlags.getClearInfo().getBoundaryMsgId());

                        // A next id above the last max id means nothing is left, for example next
                        // 51 and last max 50. Queued tasks are dropped and the conversation's last
                        // message is set to null.
                        if (conversation.getNextMessageId() > conversation.getLastMessageIdMax()) {

                            //没有消息
                            removeAllTasksByKey(conversation.getRDialogId());

                            notifyMsgUpdated(conversation.getRDialogId(), false, null, null);

                            ConversationRouter.getInstance(userId).insertMessage(conversation.getRDialogId(), false, null);
                        } else if (conversation.getFirstMessageTime() < conversation.getNextMessageId()) {

                            notifyMsgUpdated(conversation.getRDialogId(), false, null, null);

                            DefaultImplMessage newestMsg = ImMessageCache.getInstance(userId).getLatestMainMsg(conversation.getRDialogId());

                            // A deleted-looking latest message stays as the conversation's last
                            // message unless it is a REFERENCE. Otherwise the last message is
                            // cleared.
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


                // This returns on the caller thread as soon as the clear task is started, without
                // waiting for it. A fully cleared conversation skips all the read, reply and
                // last-message handling below.
                if (conversation.getNextMessageId() > conversation.getLastMessageIdMax()) {
                    return;
                }
            }
        }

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

                    if (conversation.getFirstMessageTime() <= 0) {
                        //还没加载过消息
                        loadLastMessages(conversation, 0);
                    }
                }
            }.setNeedCheckUser(true).start();
        }

        if (changeFlags.isLastMsgIdIncreased() || changeFlags.isReadInChanged()) {

            if (changeFlags.isLastMsgIdIncreased()) {
                MsgCenter.getInstance(userId, false).notifyLastMsgIdIncrease(conversation.getRDialogId(), conversation.getLastMessageIdMax());
                // This runs on the caller thread, before the pooled preload task below.
                loadLastMessages(conversation, 0);
            }

            new PriorityThreadPoolExecutor.PriorityTask<Object>(1L) {
                @Override
                public Object compute() {
                    if (changeFlags.isLastMsgIdIncreased()) {
                        MsgManager.getInstance(userId).onConversationChanged(conversation);
                    }

                    // A false cached flag means this dialog still needs a preload.
                    if (!getCachedFlag(conversation.getRDialogId())) {  //需要预加载
                        LoadMsgFromChatWindowTask loadMsgFromChatWindowTask = Depot.getInstance(userId).getPreloadTask(conversation);
                        if (loadMsgFromChatWindowTask != null) {
                            // The window task is replaced only for dialogs that already have one.
                            // The chat-window task is always queued.
                            if (hasWindowTask(conversation.getRDialogId())) {
                                addWindowTask(conversation.getRDialogId(), loadMsgFromChatWindowTask);
                            }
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
            // Duplicates are dropped based on equals, so one task is listed once.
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

    /**
     * The first entry is only returned, never removed. Last-message tasks always come before
     * dialog load tasks, and each map yields its earliest inserted entry.
     */
    public LoadMsgFromChatWindowTask getFirstLoadTask() {
        dialogFutureLock.readLock().lock();
        try {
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

        // A null or empty list schedules no work.
        if (conversations == null || conversations.size() == 0) {
            return;
        }

        LogUtils.debug(TAG, "updateConversationVisibleRegion()");

        new PriorityThreadPoolExecutor.PriorityTask<Object>(1L) {
            @Override
            public Object compute() {
                // Window tasks are rebuilt from scratch, so only the conversations in this list
                // keep one.
                clearWindowTasksByKey();

                for (Conversation conversation : conversations) {

                    if (conversation == null) {
                        continue;
                    }

                    // A preload is needed when nothing has been loaded yet, when no cached flag is
                    // recorded, or when the depot holds no cache for the dialog.
                    if (conversation.getFirstMessageTime() <= 0 || !containsCachedFlag(conversation.getRDialogId()) || Depot.getInstance(userId).noCurrDialogCache(conversation.getRDialogId())) {
                        //预加载
                        LoadMsgFromChatWindowTask loadMsgFromChatWindowTask = Depot.getInstance(userId).getPreloadTask(conversation);

                        if (loadMsgFromChatWindowTask != null) {
                            addWindowTask(conversation.getRDialogId(), loadMsgFromChatWindowTask);
                            loadPending(true);
                        }
                    }

                    // Schedule conversations and dialogs that already have a load state are not
                    // cached again.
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
            // A preload task already listed is not added twice.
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

        // Only a negative size falls back to 5. Zero is passed on unchanged.
        if (size < 0) {
            size = 5;
        }

        RowDiscussion discussion = null;
        int discussionSeq = 0;
        // This only happens when scrolling. If the anchor message is shown only inside a
        // discussion, the page is taken from that discussion, starting at the message's sequence.
        if (forScroll) {
            RowImMessage msg = ImMessageCache.getInstance(userId).getMsgByServerIdOrDb(conversation.getRDialogId(), msgId);
            if (msg != null && msg.getDiscussionId() > 0 && msg.isShowInDiscussionOnly()) {

                discussion = DiscussionManager.getInstance(userId).getDiscussion(conversation.getRDialogId(), msg.getDiscussionId());

                discussionSeq = msg.getDiscussionSeq();
            }
        }

        FetchResult fetchResult;

        if (discussion != null) {
            // The first half rounds up. Size 5 asks for 3 messages and size 10 asks for 5.
            fetchResult = loadDiscussionMsg(conversation, discussion, false, msgId, discussionId, discussionSeq, size - size / 2, true, false, LoadMsgFromChatWindowTask.ChatWindowLoadType.commonLoad
                    , MsgManager.GetMsgFromServerType.common, true);
        } else {
            fetchResult = loadMessagesFull(conversation, msgId, discussionId, size - size / 2, true, false, LoadMsgFromChatWindowTask.ChatWindowLoadType.commonLoad
                    , MsgManager.GetMsgFromServerType.common, false, true, -1L);
        }

        // The other side is only filled in when the first batch returned something but less than a
        // full page. An empty first result is returned as it is.
        if (fetchResult != null && fetchResult.messages.size() > 0 && (fetchResult.messages.size() < size)) {

            // Example: size 10 and the first batch returns 4 messages, so secondSize is 6 and 7
            // are requested. The extra one covers the anchor message if it comes back again.
            int secondSize = size - fetchResult.messages.size();

            FetchResult secondResult;

            if (discussion != null) {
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

                        // The second batch is put in front of the first page, so it comes first in
                        // the merged list.
                        fetchResult.messages.addAll(0, secondResult.messages);
                    }

                    if (secondResult.finished) {
                        fetchResult.finished = true;
                    }

                    if (secondResult.cancelled) {
                        fetchResult.cancelled = true;
                    }

                } else {
                    // A second-batch error replaces the result's error, and the first-page
                    // messages are kept. The finished and cancelled flags are only ever raised,
                    // never cleared.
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

        // When a message is hidden, the overlay changes only if the old message is exactly the one
        // shown, matched by server id and sub id. Its replacement is the latest discussion
        // message. If there is none, the overlay stays as it is.
        if (!bShow) {

            //根据upd的msg判断是否要更新讨论组浮层
            if (discussion == null || oldMsg == null) {
                return;
            }

            long serverId = oldMsg.getMsgServerId();
            long uuid = oldMsg.getSubId();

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

        // A message replaces the shown one only if it is newer. With the same server id, it needs
        // a larger sub id.
        if (serverId < discussion.getShowMessageId()) {
            //小于显示消息时，不处理
            return;
        }

        if (serverId == discussion.getShowMessageId() && uuid <= discussion.getFirstMessageId()) {
            return;
        }

        //收到的就是其中一条,需判断最新是否删除了
        RowImMessage dbMsg = ImMessageCache.getInstance(userId).getMsgByUuid(rDialogId, msg.getMsgServerId(), msg.getUuid());

        // The stored copy can be deleted even when the incoming message is visible. In that case
        // the overlay is not moved to it.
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

        // An empty dialog id or a time of zero or less is never recorded.
        if (TextUtils.isEmpty(rDialogId) || oldTime <= 0) {
            return;
        }

        conversationTimesLock.writeLock().lock();
        try {
            // The record is replaced when it is absent, when the new time is later, or when the
            // time is equal and a sync follows a non-sync. Example: stored (100, false) plus
            // put(100, true) replaces it. Stored (100, true) plus put(100, false) keeps it.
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

    /**
     * This removes one task from the first dialog, in insertion order, that has any. Within a
     * dialog the chosen lastSyncTime follows HashMap order, not time order. A dialog whose map
     * becomes empty is dropped.
     */
    LoadMsgFromChatWindowTask pollDelayedLoadTask() {
        LoadMsgFromChatWindowTask loadMsgFromChatWindowTask = null;

        pendingTasksLock.writeLock().lock();
        try {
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
                        loadMsgFromChatWindowTask = tasks.remove(key);
                        break;
                    }
                }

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
        handleMessageUpdate(rDialogId, bShow, msgNew, msgOld, updates, null);
    }

    public void addPendingLoadTask(LoadMsgFromChatWindowTask loadTask) {
        pendingTasksLock.writeLock().lock();
        try {
            // A null task throws here. The exception is logged and nothing is queued.
            String rDialogId = loadTask.conversation.getRDialogId();

            HashMap<Long, LoadMsgFromChatWindowTask> tasks = pendingTasksByDialog.get(rDialogId);

            if (tasks == null) {
                tasks = new HashMap<>();
                pendingTasksByDialog.put(rDialogId, tasks);
            }

            // A second task with the same lastSyncTime for a dialog replaces the first one.
            tasks.put(loadTask.lastSyncTime, loadTask);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            pendingTasksLock.writeLock().unlock();
        }
    }

    /**
     * This returns the current latch reference, which is null until one is set. Callers must
     * handle null.
     */
    public CountDownLatch getLoadLatch() {
        latchLock.readLock().lock();
        try {
            return loadLatch;
        } finally {
            latchLock.readLock().unlock();
        }
    }
}
