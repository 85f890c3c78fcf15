/*
 * Stores and loads the inner messages of combined chat messages for one user. One instance per
 * user id is kept in a static map, and all instances share one task queue. An incoming wrapper
 * becomes a DialogMessage task that is written to the database and queued. The queue's worker
 * later calls loadLocal or loadRemote, which resolve the inner messages, save and index them
 * through runDbTask and update the task in updateOnSaved. Interactive loads pause the shared queue
 * and resume it in their callback, and locally sent lists stay in pendingMessages until their save
 * completes.
 */
package com.im.chat.combined;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.DialogMessage;
import com.zenlenix.database.search.SearchApi;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PriorityThreadPoolExecutor;
import com.zenlenix.utils.TaskRunner;
import com.zenlenix.utils.monitor.SectionCostMonitor;
import com.im.chat.message.imMsgCenter.FetchResult;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.recent.ConversationRouter;
import com.im.main.CurrentUser;

import im.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CombinedMsgManager {
    private static final String TAG = "CombinedMsgManager";
    private static final String DB_TASK_TAG = "CombinedMsgManager_DB_TASK";
    /**
     * Keyed by user id; every access goes through synchronized(instances) in getInstance and
     * removeInstance.
     */
    private static final HashMap<Long, CombinedMsgManager> instances = new HashMap<>();
    private final CombinedMsgDbHelper dbStore;
    private final long userId;
    /**
     * Inner messages of locally sent combined messages, keyed by buildKey, present only from
     * sendLocal until its save callback; loadMessages returns them without touching the database.
     */
    private final ConcurrentHashMap<String, List<DefaultImplMessage>> pendingMessages = new ConcurrentHashMap<>();
    private final CombinedMsgRemoteLoader remoteLoader;
    /**
     * One queue shared by every user's manager, created lazily by the first constructor, which
     * only runs inside the instances lock in getInstance.
     */
    private static CombinedMsgTaskQueue taskQueue;

    private CombinedMsgManager(long userId) {
        this.userId = userId;
        dbStore = new CombinedMsgDbHelper(userId);
        remoteLoader = new CombinedMsgRemoteLoader(userId);
        if (taskQueue == null) {
            taskQueue = new CombinedMsgTaskQueue();
        }
        // Reloads persisted tasks on a background thread so unfinished combined messages are
        // queued again once the instance exists.
        restoreTasks();
    }

    public static CombinedMsgManager getInstance(long userId) {
        // An invalid id is only logged with a stack trace; an instance is still created and cached
        // for it.
        if (userId <= 0) LogUtils.errorWithStack(TAG, "getConversationManager invalid userId");
        synchronized (instances) {
            if (instances.get(userId) == null) {
                CombinedMsgManager dbHelper = new CombinedMsgManager(userId);
                instances.put(userId, dbHelper);
            }
            return instances.get(userId);
        }
    }

    /**
     * Example: user 12, dialog "d1", uuid "u9" gives "12_d1_u9"; the same key form is used for
     * pendingMessages and passed to taskQueue.takeTask.
     */
    private String buildKey(String dialogId, String uuid) {
        return userId + "_" + dialogId + "_" + uuid;
    }

    /**
     * Resolves only the first four units of the list as cut by limitByGroup, not the whole list;
     * on success those messages are attached to the task before handleIncoming queues it.
     */
    private MsgListResult saveBatch(DialogMessage task, List<Message> messageList, CountDownLatch latch) {
        List<Message> messageList1 = limitByGroup(messageList, 4);
        MsgListResult result = CombinedMsgUtils.queryMessagesSync(task, messageList1, latch);
        if (result.isSuccess()) {
            CombinedMsgUtils.attachToCombinedTask(task, result.getMessages());
        }
        return result;
    }

    private void restoreTasks() {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                List<DialogMessage> tasks = dbStore.loadAllTasks();
                if (tasks == null || tasks.size() == 0) return;
                for (DialogMessage task : tasks) {
                    taskQueue.addTask(task);
                }
            }
        }.start();
    }

    public Set<String> findUuids(String dialogId, List<String> uuids, List<Integer> types, Boolean isSend, boolean senderSelf) {
        return dbStore.getMessageUuids(dialogId, uuids, types, isSend, senderSelf);
    }

    public List<DefaultImplMessage> queryMessages(String dialogId, String uuid, List<Integer> types, Boolean isSend, boolean senderSelf) {
        return dbStore.queryCombinedMessages(dialogId, uuid, types, isSend, senderSelf);
    }

    /**
     * Resolution order: the in-memory pending list, then a task still stored in the database
     * (loaded through dispatchLoad), otherwise the already saved inner messages. The callback runs
     * on the caller's thread only in the pending case, otherwise on a background thread.
     */
    public void loadMessages(String dialogId, String uuid, CallbackUtils.Callback2<MsgListResult> callback) {
        List<DefaultImplMessage> messages = pendingMessages.get(buildKey(dialogId, uuid));
        if (messages != null) {
            CallbackUtils.call(callback, new MsgListResult().setSuccess(true).setMessages(messages));
            return;
        }
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // Pausing makes the queue worker stop after its current task; both branches below
                // resume the queue before calling back.
                taskQueue.pause();
                DialogMessage task = dbStore.getTaskData(dialogId, uuid);
                if (task == null) {
                    // No stored task means there is nothing left to fetch, so the saved inner
                    // messages are returned as a success.
                    List<DefaultImplMessage> list = dbStore.getCombinedInnerMessages(dialogId, uuid);
                    taskQueue.resume();
                    CallbackUtils.call(callback, new MsgListResult().setSuccess(true).setMessages(list));
                } else {
                    dispatchLoad(task, s -> {
                        // Hidden marks the task finished: isCompleted then returns true and
                        // isStillValid rejects it.
                        if (s.isSuccess()) task.setHidden(true);
                        taskQueue.resume();
                        CallbackUtils.call(callback, s);
                    });
                }
            }
        }.start();
    }

    public List<Message> loadRawMessages(String dialogId, String uuid) {
        return dbStore.getTaskMessages(dialogId, uuid);
    }

    /**
     * 处理通用合并消息类型的消息
     *
     * @param wrapperMsg 消息体
     */
    public MsgListResult handleIncoming(DefaultImplMessage wrapperMsg, List<Message> innerList) {
        // A null wrapper, missing extend data or an empty inner list yields an empty successful
        // result and nothing is stored or queued.
        if (wrapperMsg == null || wrapperMsg.getExtendDataBean() == null)
            return new MsgListResult().setSuccess(true).setMessages(new ArrayList<>());
        if (innerList == null || innerList.size() == 0)
            return new MsgListResult().setSuccess(true).setMessages(new ArrayList<>());
        LogUtils.debug(TAG, "handleCombinedMsg:" + wrapperMsg.getDialogId() + "," + wrapperMsg.getUuid() + ",size:" + innerList.size());
        // The last argument is true when the received list already holds combinedTotalCount
        // messages, e.g. 5 of 5; with 3 of 5 it is false.
        DialogMessage task = CombinedMsgUtils.buildTaskData(wrapperMsg, innerList, wrapperMsg.getExtendDataBean().combinedTotalCount == innerList.size());
        // Two counts: addTaskToDb counts down once when its insert thread finishes, and the same
        // latch is handed to queryMessagesSync inside saveBatch.
        int latchCount = 2;
        CountDownLatch latch = new CountDownLatch(latchCount);
        addTaskToDb(task, latch);
        MsgListResult result = saveBatch(task, innerList, latch);
        try {
            // Waits at most 30 seconds and continues whether or not both counts arrived; the task
            // is queued only after this wait.
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtils.logException(e);
            LogUtils.error(TAG, "handleCombinedMsg time out:" + wrapperMsg.getDialogId() + "," + wrapperMsg.getMsgServerId());
        }
        taskQueue.addTask(task);
        return result;
    }

    /**
     * A task missing from the database counts as completed.
     */
    public boolean isCompleted(String dialogId, String uuid) {
        DialogMessage task = dbStore.getTaskData(dialogId, uuid);
        return task == null || task.isHidden();
    }

    /**
     * True only when the task is unread, not hidden, its user is accessible, and its conversation
     * exists, has isHasMessage false and a next message id not above the task's message id. Every
     * false path writes the task back with updateTask when addDb is set; the queue worker passes
     * true and runDbTask passes false.
     */
    protected boolean isStillValid(DialogMessage task, boolean addDb) {
        if (!task.isRead() && !task.isHidden() && CurrentUser.isUserAccessible(task.getUserId())) {
            Conversation conversation = ConversationRouter.getInstance(task.getUserId()).getConversation(task.getDialogId(), false);
            if (conversation != null && !conversation.isHasMessage() && task.getMessageId() >= conversation.getNextMessageId()) {
                return true;
            }
            if (addDb) dbStore.updateTask(task);
            return false;
        }
        if (addDb) dbStore.updateTask(task);
        return false;
    }

    /**
     * Same as loadMessages, with the result converted to a FetchResult in notifyResult.
     */
    public void loadMessagesForUi(String dialogId, String uuid, CallbackUtils.Callback2<FetchResult> callback) {
        loadMessages(dialogId, uuid, s -> notifyResult(callback, s));
    }

    /**
     * Blocks up to 30 seconds. On timeout the returned holder keeps its defaults, success false
     * and null messages. Fields are copied into the pre-built holder because the lambda cannot
     * reassign the local.
     */
    public MsgListResult loadMessagesSync(String dialogId, String uuid) {
        CountDownLatch latch = new CountDownLatch(1);
        MsgListResult msgListResult = new MsgListResult();
        loadMessages(dialogId, uuid, s -> {
            copyResult(msgListResult, s);
            latch.countDown();
        });
        try {
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtils.logException(e);
        }
        return msgListResult;
    }

    /**
     * Uses local resolution when the task already carries its inner message list, otherwise asks
     * the server. checkValid is false, so the result is saved even if isStillValid would reject
     * the task. Work goes through the instance of the task's own user.
     */
    protected void dispatchLoad(DialogMessage task, CallbackUtils.Callback2<MsgListResult> callback) {
        List<Message> messageList = CombinedMsgUtils.getMessageList(task);
        if (messageList != null && messageList.size() > 0) {
            getInstance(task.getUserId()).loadLocal(task, false, callback);
        } else {
            getInstance(task.getUserId()).loadRemote(task, false, callback);
        }
    }

    /**
     * checkValid becomes onBatchLoaded's isLocal flag: true (queue worker) saves synchronously
     * with a validity check, false saves asynchronously without one.
     */
    protected void loadLocal(DialogMessage task, boolean checkValid, CallbackUtils.Callback2<MsgListResult> callback) {
        List<Message> messageList = CombinedMsgUtils.getMessageList(task);
        CombinedMsgUtils.queryMessagesAsync(task, messageList, s -> onBatchLoaded(callback, task, checkValid, s));
    }

    /**
     * checkValid has the same meaning as in loadLocal and is applied in onRemoteLoaded.
     */
    protected void loadRemote(DialogMessage task, boolean checkValid, CallbackUtils.Callback2<MsgListResult> callback) {
        remoteLoader.fetchFromServer(task, s -> onRemoteLoaded(checkValid, task, callback, s));
    }

    public void sendLocal(DefaultImplMessage dialogMessage, List<DefaultImplMessage> messageList, CallbackUtils.Callback2<Boolean> callback) {
        // A null wrapper or an empty list is reported as false without saving.
        if (dialogMessage == null || messageList == null || messageList.size() == 0) {
            LogUtils.debug(TAG, "localSend fail:" + dialogMessage + " ,messages:" + messageList);
            CallbackUtils.call(callback, false);
            return;
        }
        DialogMessage task = new DialogMessage();
        task.setUuid(dialogMessage.getUuid());
        task.setUserId(dialogMessage.userId);
        // indexForSearch later parses extra with Long.valueOf, so it has to hold a numeric sender
        // id.
        task.setExtra(dialogMessage.getFromUserId());
        task.setDialogId(dialogMessage.getDialogId());
        task.setMessageId(dialogMessage.getMsgServerId());
        task.setMessageTime(dialogMessage.getTime());
        CombinedMsgUtils.copyCombinedInfo(dialogMessage, messageList);
        // Stored before the save starts so loadMessages can serve the list until onLocalSendDone
        // removes it.
        pendingMessages.put(buildKey(dialogMessage.getDialogId(), dialogMessage.getUuid()), messageList);
        // No validity check here, so a locally sent list is always saved and indexed.
        runDbTask(0, false, task, messageList, b -> onLocalSendDone(dialogMessage, callback, b));
    }

    /**
     * Runs on the COMBINED_DB_TASK pool. After updating the referenced message it deletes that
     * message's search entry, and the callback gets the update result on the pool thread.
     */
    public void updateInDb(String dialogId, String uuid, long messageId, Map<Long, Map<String, String>> serverStatus, CallbackUtils.Callback2<Boolean> callback) {
        new PriorityThreadPoolExecutor.PriorityTask<Void>(0L) {
            @Override
            public Void compute() {
                boolean result = dbStore.updateReferenceMessage(dialogId, uuid, messageId, serverStatus);
                SearchApi.getInstance(userId).deleteMessage(dialogId, uuid, messageId);
                CallbackUtils.call(callback, result);
                return null;
            }
        }.setPoolName("COMBINED_DB_TASK").start();
    }

    public void deleteMessages(String dialogId, List<String> uuids) {
        // Quick-reply dialogs are skipped entirely.
        if (QuickReplyHelper.isDialogTag(dialogId)) return;
        new PriorityThreadPoolExecutor.PriorityTask<Void>(1L) {
            @Override
            public Void compute() {
                List<Long> ids = new ArrayList<>();
                for (String uuid : uuids) {
                    // takeTask returns -1 when no queued task matches; matched tasks are also
                    // marked read, so the worker and the reconnect bucket skip them.
                    long id = taskQueue.takeTask(buildKey(dialogId, uuid));
                    if (id != -1) ids.add(id);
                }
                // Task rows are removed only for tasks found in the queue, while inner messages
                // are removed for every uuid.
                if (ids.size() > 0) dbStore.removeTasks(ids);
                dbStore.removeMessages(dialogId, uuids);
                return null;
            }
        }.setPoolName("COMBINED_DB_TASK").start();
    }

    public void deleteDialog(String dialogId) {
        new PriorityThreadPoolExecutor.PriorityTask<Void>(1L) {
            @Override
            public Void compute() {
                dbStore.removeMessage(dialogId);
                return null;
            }
        }.setPoolName("COMBINED_DB_TASK").start();
    }

    public void deleteBefore(String dialogId, long msgServerId) {
        new PriorityThreadPoolExecutor.PriorityTask<Void>(1L) {
            @Override
            public Void compute() {
                dbStore.removeMessageByServerId(dialogId, msgServerId);
                return null;
            }
        }.setPoolName("COMBINED_DB_TASK").start();
    }

    public boolean updateMsgStatus(String dialogId, List<String> uuids, List<Integer> status, Boolean isSend, boolean updateSender) {
        return dbStore.updateMessageStatus(dialogId, uuids, status, isSend, updateSender);
    }

    public List<DefaultImplMessage> queryCombined(DefaultImplMessage message) {
        List<DefaultImplMessage> messages = getMessages(message.getDialogId(), message.getUuid());
        // Falls back to a lookup by server id and sub id when nothing is stored under the uuid,
        // including an empty list.
        if (messages == null || messages.size() <= 0) {
            messages = queryByServerId(message.getDialogId(), message.getMsgServerId(), message.getSubId());
        }
        return messages;
    }

    public List<DefaultImplMessage> queryByServerId(String dialogId, long messageId, long subId) {
        return dbStore.getMessagesByIdPair(dialogId, messageId, subId);
    }

    public List<DefaultImplMessage> getMessages(String dialogId, String uuid) {
        return dbStore.getCombinedInnerMessages(dialogId, uuid);
    }

    public List<DefaultImplMessage> queryByUuids(String dialogId, String uuid, List<String> uuids) {
        return dbStore.getInnerMessagesByIds(dialogId, uuid, uuids);
    }

    private void runDbTask(long priority, boolean checkValid, DialogMessage task, List<DefaultImplMessage> messageList, CallbackUtils.Callback2<Boolean> callback) {
        new PriorityThreadPoolExecutor.PriorityTask<Void>(priority) {
            @Override
            public Void compute() {
                // With checkValid set and a task that no longer passes isStillValid, nothing is
                // saved yet the callback gets true, so callers proceed as after a successful save.
                if (checkValid && !isStillValid(task, false)) {
                    CallbackUtils.call(callback, true);
                } else {
                    // Otherwise the callback gets saveCombinedMessages' result after the search
                    // index is updated.
                    boolean r = dbStore.saveCombinedMessages(task.getDialogId(), messageList);
                    indexForSearch(task, messageList);
                    CallbackUtils.call(callback, r);
                }
                return null;
            }
        }.setPoolName("COMBINED_DB_TASK").start();
    }

    private void indexForSearch(DialogMessage task, List<DefaultImplMessage> messageList) {
        // Indexed under the combined search type with the inner messages flattened into one text;
        // extra must parse as a long or this throws.
        SearchData data = new SearchData(task.getDialogId(), task.getUuid(), task.getMessageId(),
                0, Long.valueOf(task.getExtra()), task.getMessageTime(), SearchApi.FtsMsgType.combined.getValue(),
                null, CombinedMsgUtils.messagesToString(messageList));
        SearchApi.getInstance(userId).addSearchData(data, false);
    }

    private void addTaskToDb(DialogMessage task, CountDownLatch latch) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                SectionCostMonitor.startTiming(TAG);
                dbStore.addTask(task);
                SectionCostMonitor.logCostAndEnd(TAG, "addTask2Db", true);
            }

            @Override
            public void onFinish() {
                // onFinish counts down the latch shared with handleIncoming.
                latch.countDown();
            }
        }.setTag(DB_TASK_TAG).start();
    }

    /**
     * Keeps messages until more than maxCount units would be taken. An ungrouped message
     * (groupedId <= 0) is one unit, and a consecutive run with one groupedId is one unit. Example
     * with maxCount 4 and group ids 0,7,7,0,9,9,0: units 0,7,0,9 give six messages, and the last 0
     * would be a fifth unit, so the loop stops. A group id that reappears after another one counts
     * again.
     */
    private List<Message> limitByGroup(List<Message> messageList, int maxCount) {
        List<Message> list = new ArrayList<>();
        if (messageList.isEmpty()) return list;
        int count = 0;
        long lastGroupId = -1;
        for (Message message : messageList) {
            if (message.getGroupedId() <= 0) {
                // An ungrouped message ends any current run.
                lastGroupId = -1;
                if (++count <= maxCount) list.add(message);
                else break;
            } else if (lastGroupId == message.getGroupedId()) {
                list.add(message);
            } else {
                if (++count <= maxCount) {
                    lastGroupId = message.getGroupedId();
                    list.add(message);
                } else break;
            }
        }
        return list;
    }

    /**
     * The save result is ignored; only the wake-up matters to sendAndWait.
     */
    private static void releaseLatch(CountDownLatch latch, Boolean b) {
        latch.countDown();
    }

    private static void notifyResult(CallbackUtils.Callback2<FetchResult> callback, MsgListResult result) {
        CallbackUtils.call(callback, CombinedMsgUtils.toMsgCenterResult(result));
    }

    private static void copyResult(MsgListResult msgListResult, MsgListResult s) {
        msgListResult.setMessages(s.getMessages())
                .setSuccess(s.isSuccess())
                .setErrorCode(s.getErrorCode())
                .setHasMore(s.isHasMore());
    }

    /**
     * The task is updated whether or not the save succeeded.
     */
    private void onSavedLocal(DialogMessage task, Boolean b) {
        updateOnSaved(task);
    }

    /**
     * Failed results go straight to the callback. On success the messages are attached to the
     * task, saved, and the task updated. The callback fires after the save when isLocal is true,
     * and right after queuing the save otherwise.
     */
    private void onBatchLoaded(CallbackUtils.Callback2<MsgListResult> callback, DialogMessage task, boolean isLocal, MsgListResult s) {
        if (!s.isSuccess()) {
            CallbackUtils.call(callback, s);
        } else {
            CombinedMsgUtils.attachToCombinedTask(task, s.getMessages());
            if (isLocal) {
                sendAndWait(2L, task, s.getMessages());
                updateOnSaved(task);
            } else
                runDbTask(2L, false, task, s.getMessages(), b -> onSavedLocal(task, b));
            CallbackUtils.call(callback, s);
        }
    }

    private void onSavedRemote(DialogMessage task, Boolean b) {
        updateOnSaved(task);
    }

    /**
     * A failed fetch is reported without saving. A successful one is saved synchronously with a
     * validity check when checkValid is true, and asynchronously without one otherwise.
     */
    private void onRemoteLoaded(boolean checkValid, DialogMessage task, CallbackUtils.Callback2<MsgListResult> callback, MsgListResult s) {
        if (s.isSuccess()) {
            if (checkValid) {
                sendAndWait(2L, task, s.getMessages());
                updateOnSaved(task);
            } else
                runDbTask(2L, false, task, s.getMessages(), b -> onSavedRemote(task, b));
        }
        CallbackUtils.call(callback, s);
    }

    /**
     * Clears the in-memory list once the save has finished, whether it succeeded or not.
     */
    private void onLocalSendDone(DefaultImplMessage dialogMessage, CallbackUtils.Callback2<Boolean> callback, Boolean b) {
        pendingMessages.remove(buildKey(dialogMessage.getDialogId(), dialogMessage.getUuid()));
        CallbackUtils.call(callback, b);
    }

    /**
     * A later getInstance call for this user builds a new instance, which reloads its tasks from
     * the database.
     */
    public static void removeInstance(long userId) {
        synchronized (instances) {
            instances.remove(userId);
        }
    }

    /**
     * Persists the task's current flags and tells this user's observers that loading of this
     * dialog and uuid finished.
     */
    private void updateOnSaved(DialogMessage task) {
        dbStore.updateTask(task);
        CombinedObserver.forUser(userId).notifyLoadFinish(task.getDialogId(), task.getUuid());
    }

    /**
     * Blocks the calling thread with no timeout until runDbTask calls back. On the queue worker
     * path the callback follows this, so executeTask's 30-second wait covers the save.
     */
    private void sendAndWait(long priority, DialogMessage task, List<DefaultImplMessage> messages) {
        CountDownLatch latch = new CountDownLatch(1);
        runDbTask(priority, true, task, messages, b -> releaseLatch(latch, b));
        try {
            latch.await();
        } catch (InterruptedException e) {
            LogUtils.logException(e);
        }
    }
}
