package com.im.chat.message.imMsgCenter;

import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PriorityThreadPoolExecutor;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.recent.ConversationRouter;
import com.im.common.util.ImLogger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Coordinates message loading for one user: window loads, pre-loads, sync and decrypt bookkeeping.
 * Each collection is guarded by its own lock.
 */
public class ChatMsgLoader {
    public static String TAG = "e";
    public static String LOAD_PREFIX = "LD-";
    public static String PRE_PREFIX = "PRE-";
    public static String WINDOW_PREFIX = "W-";
    static HashMap<Long, ChatMsgLoader> instances = new HashMap<>();
    private String putLoadTaskPoolName = "PUT_LOAD_TASK_POOL";
    private String preLoadPoolName = "PRE_LOAD_MSG_THREAD_POOL";
    private String loadMsgFromWindowPoolName = "LOAD_MSG_FROM_WINDOW_THREAD_POOL";
    private String syncMsgPoolName = "SYNC_MSG_POOL";
    public String addSyncAfterLoginTaskName = "ADD_SYNC_AFTER_LOGIN_TASK";
    public String checkMsgUpdatingName = "CHECK_MSG_UPDATING";
    private String loadScheduleMsgsPoolName = "LOAD_SCHEDULE_MSGS_THREAD_POOL";
    public boolean running = false;
    boolean executing;

    private final ReentrantReadWriteLock currExecutingLock = new ReentrantReadWriteLock();
    //当前正在执行的加载任务
    private final List<LoadMsgFromChatWindowTask> currExecutingLoadTasks = new ArrayList<>();
    private final ReentrantReadWriteLock chatWindowTasksLock = new ReentrantReadWriteLock();
    private final List<LoadMsgFromChatWindowTask> currExecutingPreLoadTasks = new ArrayList<>();
    private final List<LoadMsgFromChatWindowTask> pendingPreLoadTasks = new ArrayList<>();
    private final ReentrantReadWriteLock currExecutingPreLoadLock = new ReentrantReadWriteLock();
    //会话的最新消息ID
    public HashMap<String, Pair<Long,Boolean>> conversationLastTimes = new HashMap<>();
    private final ReentrantReadWriteLock conversationTimesLock = new ReentrantReadWriteLock();
    CountDownLatch loadLatch = null;
    ReentrantReadWriteLock latchLock = new ReentrantReadWriteLock();
    static final int DEFAULT_PAGE_SIZE = 1;
    private final LinkedHashMap<String, LoadMsgFromChatWindowTask> loadingTasksByDialog = new LinkedHashMap<>();
    private final ReentrantReadWriteLock loadingTasksLock = new ReentrantReadWriteLock();
    private final LinkedHashMap<String, LoadMsgFromChatWindowTask> loadTasksByDialog = new LinkedHashMap<>();
    private final LinkedHashMap<String, LoadMsgFromChatWindowTask> lastMsgTasksByKey = new LinkedHashMap<>();
    private final ReentrantReadWriteLock dialogFutureLock = new ReentrantReadWriteLock();
    private final Map<String, HashSet<DecryptFuture>> decryptFutures = new HashMap<>();
    private final ReentrantReadWriteLock decryptFuturesLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock chatLock = new ReentrantReadWriteLock();
    private final HashMap<String, ArrayDeque<LoadMsgFromChatWindowTask>> dialogTaskQueues = new LinkedHashMap<>();
    private final LinkedHashMap<String, MsgSyncTask> conversationCaches = new LinkedHashMap<>();
    private final ReentrantReadWriteLock conversationCachesLock = new ReentrantReadWriteLock();
    private final LinkedHashSet<RangeSyncTask> listeners = new LinkedHashSet<>();
    private final ReentrantReadWriteLock listenerLock = new ReentrantReadWriteLock();
    long userId;

    /**
     * Needs a task with a conversation, a fromMsgId above 0 and a history callback. Invalid tasks
     * are logged and dropped.
     */
    public void putWindowTask(final LoadMsgFromChatWindowTask loadTask) {
        if (loadTask == null
                || loadTask.conversation == null
                || loadTask.fromMsgId <= 0
                || loadTask.historyCallback == null) {
            LogUtils.error2(LOAD_PREFIX + WINDOW_PREFIX + " putWindowTask params invalid! return");
            return;
        }
        // Quick reply dialogs are always loaded from local data only.
        if(QuickReplyHelper.isQuickReplyDialog(loadTask.conversation.getDialogId())){
            loadTask.onlyLoadLocal = true;
        }
        LogUtils.debug(LOAD_PREFIX + WINDOW_PREFIX + "in", "dialogName:"
                + (TextUtils.isEmpty(loadTask.conversation.getDialogName()) ? loadTask.conversation.getDialogId() : loadTask.conversation.getDialogName())
                + ",discussionPreview:" + loadTask.preferServer
                + ",topMsgId:" + loadTask.topMsgId
                + ",fromMsgId:" + loadTask.fromMsgId
                + ",fromSubId:" + loadTask.fromSubId
                + ",localId:" + loadTask.localId
                + ",fromSeq:" + loadTask.fromSeq
                + ",forwardLoad:" + loadTask.forwardLoad
                + ",ltNum:" + loadTask.lessThanCount
                + ",maxLoadNum:" + loadTask.maxLoadNum
                + ",windowLoadType:" + loadTask.loadType
                + ",onlyLoadLocal:" + loadTask.onlyLoadLocal
                + ",preLoad:" + loadTask.preLoad
                + ",loadTaskHash:" + loadTask.hashCode());
        // Validation and logging run on the caller's thread. Queuing runs on the priority pool at
        // priority 0.
        new PriorityThreadPoolExecutor.PriorityTask<Object>(0L) {
            @Override
            public Object doInBackground() {
                // Quick reply dialogs skip both ensuring the latch here and releasing it after
                // execution, so the ensure and release steps stay paired.
                if(!QuickReplyHelper.isQuickReplyDialog(loadTask.conversation.getDialogId())){
                    ensureSyncLatch();
                }
                LogUtils.info(LOAD_PREFIX + WINDOW_PREFIX + "in thread,loadTaskHash:" + loadTask.hashCode());
                // A task that matches a running pre-load returns here without being queued.
                if (containsPreLoadTask(loadTask)) {
                    LogUtils.error2(LOAD_PREFIX + WINDOW_PREFIX + " containCurrExecutingPreLoadMsgFromChatWindowTask,loadTaskHash:" + loadTask.hashCode());
                    return null;
                }
                // Tasks with no top message, or that do not prefer the server, reset the dialog
                // state and go on that dialog's own queue. The others join the pending list. Both
                // paths then end in loadPending.
                if(loadTask.topMsgId <= 0 || !loadTask.preferServer) {
                    resetMsgState(loadTask.conversation.getDialogId(), true);
                    chatLock.writeLock().lock();
                    try {
                        String dialogId = loadTask.conversation.getDialogId();
                        ArrayDeque<LoadMsgFromChatWindowTask> dialogTasks = dialogTaskQueues.get(dialogId);
                        if (dialogTasks == null) {
                            dialogTasks = new ArrayDeque<>();
                            dialogTaskQueues.put(dialogId, dialogTasks);
                        }
                        // push adds at the head of the deque, so the newest request for a dialog
                        // sits in front of older ones.
                        dialogTasks.push(loadTask);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    } finally {
                        chatLock.writeLock().unlock();
                    }
                }else{
                    addPendingLoadTask(loadTask);
                }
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
        // An empty id returns false without taking the lock.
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
            // There is one loading task per dialog. A later put replaces the earlier task.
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
            return !conversationCaches.isEmpty();
        }catch (Exception e){
            LogUtils.logException(e);
            return false;
        }finally {
            conversationCachesLock.readLock().unlock();
        }
    }

    public void loadMsgsFromServer(final String dialogId, final long msgId, final boolean addChatMessageInQueue) {
        // Oversized message ids and quick reply dialogs never query the server.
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
            loadTasksByDialog.remove(key);
            lastMsgTasksByKey.remove(key);
        }finally {
            dialogFutureLock.writeLock().unlock();
        }
    }

    public void ensureSyncLatch(){
        latchLock.writeLock().lock();
        try{
            // A new latch is made only when there is none or the current one is already open. A
            // latch that is still closed is reused, so several loads started together share one
            // count of 1.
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
        currExecutingLock.writeLock().lock();
        try {
            currExecutingLoadTasks.remove(loadMsgFromChatWindowTask);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            currExecutingLock.writeLock().unlock();
        }
        LogUtils.debug(TAG, "removeCurrExecutingLoadMsgFromChatWindowTask() finish,currExecutingLoadMsgFromChatWindowTasks.size():" + currExecutingLoadTasks.size());
    }

    public boolean isCurrExecutingLoadTaskMax() {
        LogUtils.debug(TAG, "currExecutingLoadMsgFromChatWindowTaskRechMax()");
        currExecutingLock.readLock().lock();
        try {
            LogUtils.debug(TAG, "currExecutingLoadMsgFromChatWindowTaskRechMax(),currExecutingLoadMsgFromChatWindowTasks.size():" + currExecutingLoadTasks.size());
            // At most 2 window loads run at once. The result is true once 2 or more are
            // registered.
            final int maxConcurrency = 2;
            return (maxConcurrency <= currExecutingLoadTasks.size());
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            currExecutingLock.readLock().unlock();
        }
        // If the check throws, the limit counts as not reached.
        return false;
    }

    public void removeCurrExecutingPreLoadTask(LoadMsgFromChatWindowTask loadMsgFromChatWindowTask) {
        LogUtils.debug(TAG, "removeCurrExecutingPreLoadMsgFromChatWindowTask(),loadMsgFromChatWindowTask:" + loadMsgFromChatWindowTask);
        if (loadMsgFromChatWindowTask == null) {
            return;
        }
        currExecutingPreLoadLock.writeLock().lock();
        try {
            // completePendingPreLoadTask takes this same write lock again. That works only because
            // the write lock is reentrant for the thread that already holds it.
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
        // The callback runs on this worker thread, not the main thread.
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
            // Only one pre-load runs at a time.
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
            // The list is changed during the loop, but break follows at once, so iteration never
            // continues after the change. Only the first matching pending task is handled.
            for (LoadMsgFromChatWindowTask task : pendingPreLoadTasks) {
                if (loadMsgFromChatWindowTask.isSameTask(task)) {
                    // The pending twin gets the result only if the finished task was a pre-load
                    // with a result. Otherwise it is dropped without notification.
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
        // The two removals take separate locks, so together they are not atomic.
        removeWindowTask(dialogId);
        removeTasksByKey(dialogId);
    }

    public void refreshConversation(String dialogId){
        DefaultImplMessage last = MsgManager.getInstance(userId).getLastVisibleMsg(dialogId);
        DefaultImplMessage topMsg = ImMessageCache.getInstance(userId).getLatestMainMsg(dialogId);
        boolean isSelfMessage = false;
        // A top message that shows as deleted, and is not a REFERENCE, becomes the preview.
        // Otherwise the last message is used when visible, and null when not.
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
            // An empty set is removed so that hasDecryptFutures reports only keys that still have
            // futures.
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
        // When there is no last message, or it is an isAitSelf message, or it has an edit id, the
        // self dialog's entry is refreshed before this dialog.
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
        // The task is counted as executing before its thread starts, so isCurrExecutingLoadTaskMax
        // already sees it. Each finished task starts the next, and the chain ends when the queue
        // is empty.
        final LoadMsgFromChatWindowTask task = pollPutTask();
        if (task == null) {
            return;
        }
        addCurrExecutingLoadTask(task);
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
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
            // LinkedHashMap keeps insertion order, so the conversation queued earliest is synced
            // first. Removal goes by the task's dialog id, so an entry's key must be that id.
            if (conversationCaches.isEmpty())
                return null;
            MsgSyncTask task = null;
            Iterator<Map.Entry<String, MsgSyncTask>> items = conversationCaches.entrySet().iterator();
            if (items.hasNext()) {
                task = items.next().getValue();
            }
            if (task == null) {
                return null;
            }
            // This removes the entry just taken from the head of the map.
            conversationCaches.remove(task.conversation.getDialogId());
            return task;
        }finally {
            conversationCachesLock.writeLock().unlock();
        }
    }

    /**
     * Queued window tasks take priority over pre-loads. executing records that the task came from
     * the put queue.
     */
    public void runNextPreLoadTask(){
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
                // The flag is read and cleared before the task is removed, so the next task taken
                // in this chain starts with it unset.
                boolean needStartSyncTask = executing;
                executing = false;
                removeCurrExecutingPreLoadTask(pLoadTask);
                // The latch is released when the task came from the put queue, or when it is not a
                // pre-load. A pre-load taken from pollNextTask never releases it.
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
            // LinkedHashSet order makes this hand out the oldest registered item first.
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

    AtomicInteger counter = new AtomicInteger(0);
    List<String> dialogIds2 = new ArrayList<>();

    /**
     * 执行信息同步
     */
    void runNextSyncTask(){
        // Sync tasks run one at a time. running becomes false only when the queue is empty.
        // counter counts the tasks in flight.
        SyncTask syncTask = pollScheduleConversation();
        if (syncTask == null) {
            running = false;
            ImLogger.log("handleLoadMsgFromSync--,hasSyncFromServer:" + running, false);
            return;
        }
        counter.incrementAndGet();
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                syncTask.execute();
                try {
                    // This short pause separates one sync task from the next.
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
        // The read lock is held while cacheConversation and startSyncCheck run.
        // ReentrantReadWriteLock cannot upgrade a read lock to a write lock, so neither call may
        // take conversationTimesLock's write lock on this thread, or it blocks for good.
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
                // A conversation is queued again only when its newest message id is past the
                // recorded one. Unknown conversations are skipped. The sync check starts once,
                // after the whole loop.
                if(conversation.getLastMessageIdMax() > elem.getValue().first){
                    cacheConversation(conversation);
                    hasNewSyncTask = true;
                }
            }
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
        // This is reached only when the check throws, and reports no futures.
        return false;
    }

    public void fetchSingleMsgs(String dialogId, long id, MsgCallbacks.SingleMsgsFetchCallback fetchCallback) {
        if(fetchCallback == null){
            return;
        }
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                Conversation conversation = ConversationRouter.getInstance(userId).getConversation(dialogId,false);
                FetchResult fetchResult = loadMessagesBlocking(conversation, id, 0L, 0, 1,false, LoadMsgFromChatWindowTask.ChatWindowLoadType.commonLoad,true);
                // The result is delivered on the main thread.
                ApplicationUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        fetchCallback.onFetchSingleMsgs(fetchResult);
                    }
                });
            }
        }.setTag("THREADS_FETCH_SINGLE_MSGS").start();
    }
}
