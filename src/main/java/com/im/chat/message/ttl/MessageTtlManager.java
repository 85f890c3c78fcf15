/*
 * Runs self-destruct timers for one user's messages, with one manager per user id kept in a static
 * map until that user's logout event arrives. startTtl, processTtlRange and destroyNow turn a
 * message's ttl (in seconds) and its trigger time into a deadline on the server clock. An expired
 * message is deleted at once; otherwise a DestroyTask is posted with the remaining delay on this
 * instance's HandlerThread. pendingTasks maps dialogId_msgServerId to the latest posted task so a
 * reschedule or cancel can find it. Deletes and trigger-time writes go to two named TaskRunner
 * pools, not the timer thread.
 */
package com.im.chat.message.ttl;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.TcpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ttl.TtlMessage;
import ttl.TtlSqlHelper;

public class MessageTtlManager {

    private static final String SELF_DESTROY_TASK = "Thread_for_Eexcute_self_destroy";
    private static final String UPDATE_TRIGGER_TASK = "Thread_for_Update_Triggertime";
    /**
     * One manager per user id; entries are added by getInstance and removed by the logout
     * callback.
     */
    private static final ConcurrentHashMap<Long, MessageTtlManager> INSTANCES = new ConcurrentHashMap<>();

    static {
        // Both names identify TaskRunner pools; the static block gives each a pool size of one
        // before any instance submits work to them.
        TaskRunner.setPoolSize(SELF_DESTROY_TASK, 1);
        TaskRunner.setPoolSize(UPDATE_TRIGGER_TASK, 1);
    }

    private long userId = -1;
    /**
     * Key is buildKey(dialogId, msgServerId); the value is the task posted on handler for that
     * message. DestroyTask.run compares itself to this entry by identity, so the stored object
     * must be the same one that was posted.
     */
    private final ConcurrentHashMap<String, Runnable> pendingTasks;
    private final Handler handler;
    private HandlerThread handlerThread = null;

    private MessageTtlManager(long userId) {
        // Each instance owns its own looper thread; the logout callback quits it.
        handlerThread = new HandlerThread(MessageTtlManager.class.getName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        pendingTasks = new ConcurrentHashMap<>();
        this.userId = userId;
        // Registered last, once handlerThread exists, because the logout callback quits that
        // thread.
        registerLogoutListener();
    }

    /**
     * 核心方法：调度延迟销毁
     */
    private void scheduleDelayedDestroy(final String dialogId, final long msgServerId, long remainingMs, boolean unreadTtl) {
        // The old task for the same message is taken off the handler before the new one is stored
        // and posted, so each message has at most one live timer. Callers clamp computed delays to
        // at least 1 ms.
        try {
            String key = buildKey(dialogId, msgServerId);
            Runnable oldTask = pendingTasks.get(key);
            if (oldTask != null) {
                handler.removeCallbacks(oldTask);
            }
            final DestroyTask destroyTask = new DestroyTask(dialogId, msgServerId, unreadTtl);
            pendingTasks.put(key, destroyTask);
            handler.postDelayed(destroyTask, remainingMs);
        }catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void cancelAll() {
        try {
            // Takes every posted timer off the handler, then empties the map; called from the
            // logout callback.
            for (Map.Entry<String, Runnable> entry : pendingTasks.entrySet()) {
                handler.removeCallbacks(entry.getValue());
            }
            pendingTasks.clear();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void updateTriggerTime(String dialogId, long msgServerId, String uiqueKey, long triggerTTLTime) {
        // Writes one message's trigger time into the message cache on the UPDATE_TRIGGER_TASK
        // pool; the result and interruption callbacks do nothing.
        TaskRunner.submit(UPDATE_TRIGGER_TASK, new TaskRunner.TaskCallback(null) {
            @Override
            public void onResult(Object o) {

            }

            @Override
            public void onInterrupted(Object o) {

            }

            @Override
            public Object run(Object v) throws InterruptedException {
                ImMessageCache.getInstance(userId).updateTriggerTtlTime(dialogId, msgServerId, uiqueKey, triggerTTLTime);
                return null;
            }
        });
    }

    /**
     * 执行销毁
     */
    private void destroyMessage(String dialogId, long msgServerId, boolean sendTtlRead) {
        // The delete runs on the SELF_DESTROY_TASK pool, so the timer looper only posts work and
        // never performs a delete itself. sendTtlRead is passed through unchanged.
        TaskRunner.submit(SELF_DESTROY_TASK, new TaskRunner.TaskCallback(null) {
            @Override
            public void onResult(Object o) {

            }

            @Override
            public void onInterrupted(Object o) {

            }

            @Override
            public Object run(Object v) throws InterruptedException {
                // The open chat is told, so the row goes with it.
                MsgManager.getInstance(userId).handleMsgDeleted(dialogId, msgServerId, sendTtlRead, true);
                return null;
            }
        });
    }

    /**
     * 生成唯一Key
     */
    private String buildKey(String dialogId, long msgServerId) {
        // Example: dialog "abc" and id 42 give "abc_42". Scheduling, cancelling and DestroyTask
        // all look tasks up with this key.
        return dialogId + "_" + msgServerId;
    }

    public static MessageTtlManager getInstance(long userId) {
        // Non-positive ids return null, so callers must check the result.
        if (userId <= 0) {
            LogUtils.error("pinmsg", "UserId is" + userId);
            return null;
        }
        // The unlocked containsKey is a fast path. The second check inside the lock keeps two
        // threads from each building a manager, and a HandlerThread, for the same user.
        if (!INSTANCES.containsKey(userId)) {
            synchronized (MessageTtlManager.class) {
                if (!INSTANCES.containsKey(userId)) {
                    INSTANCES.put(userId, new MessageTtlManager(userId));
                }
            }
        }
        return INSTANCES.get(userId);
    }

    private void scheduleOrDestroy(String dialogId, long lMsgId, long triggerTime, long ttlMillis, boolean unreadTtl) {
        // The deadline is triggerTime + ttlMillis on the server clock. Example: server time
        // 10,000, triggerTime 4,000 and ttlMillis 5,000 give 6,000 elapsed, so the message is
        // deleted now. With triggerTime 8,000, only 2,000 have elapsed and a 3,000 ms timer is
        // posted.
        long alreadyElapsed = TcpClient.getInstance(userId).getServerTime() - triggerTime;
        if (alreadyElapsed >= ttlMillis) {
            destroyMessage(dialogId,lMsgId,unreadTtl);
            // Dropping the pending timer keeps an earlier-posted DestroyTask from deleting the
            // same message a second time.
            removeScheduled(dialogId, lMsgId);
        } else {
            long remainingMs = ttlMillis - alreadyElapsed;
            scheduleDelayedDestroy(dialogId, lMsgId, remainingMs > 0 ? remainingMs : 1, unreadTtl);
        }
    }

    private void registerLogoutListener() {
        EventBus.EventCallback callback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                // Only a logout event whose delay field equals this user id tears the instance
                // down. Timers are cancelled, the map entry is removed so the next getInstance
                // builds a fresh manager, and the looper is quit.
                if (event != null && event.delay == userId) {
                    cancelAll();
                    INSTANCES.remove(userId);
                    handlerThread.quit();
                }
            }

            @Override
            public void onObserverException(String s) {

            }
        };
        // The subscriber name is built from the class name and the user id.
        EventBus.getInstance().subscribe("SETTING-LOGOUT",
                MessageTtlManager.class.getName() + userId, true, callback);
    }

    private void removeScheduled(String dialogId, long lMsgId) {
        final String uniqueKey = buildKey(dialogId, lMsgId);
        // Removing the entry before taking the task off the handler means a DestroyTask that is
        // already running finds no entry and returns. A missing entry is a no-op.
        Runnable task = pendingTasks.remove(uniqueKey);
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    private void persistTriggerTime(DefaultImplMessage msg, long triggerTime) {
        // The in-memory message is updated first. MsgCenter, chosen by isScheduleData, is then
        // notified with the new trigger time and ttl, and the cache write is only queued, so
        // listeners hear of the change before it is stored.
        msg.setTriggerTTLTime(triggerTime);
        MsgCenter.getInstance(userId, msg.isScheduleData()).notifyUpdateSelfDestroy(msg.getDialogId(), msg.getMsgServerId(),
                triggerTime, msg.getTtl());
        updateTriggerTime(msg.getDialogId(), msg.getMsgServerId(), msg.getUuid(), triggerTime);
    }

    private void setTriggerTimeForList(List<DefaultImplMessage> msgList, long triggerTime) {
        // Only the in-memory messages get the new trigger time; nothing is persisted or announced
        // here.
        if (msgList != null && msgList.size() > 0) {
            ArrayList<Long> lMsgIds = new ArrayList<>();
            for (DefaultImplMessage defaultImplMessage : msgList) {
                defaultImplMessage.setTriggerTTLTime(triggerTime);
                lMsgIds.add(defaultImplMessage.getMsgServerId());
            }
        }
    }

    public void updateTriggerRanges(final String dialogId, final List<Long> list, long triggerTime) {
        TaskRunner.submit(UPDATE_TRIGGER_TASK, new TaskRunner.TaskCallback(null) {
            @Override
            public void onResult(Object o) {

            }

            @Override
            public void onInterrupted(Object o) {

            }

            @Override
            public Object run(Object v) throws InterruptedException {
                // Collapses the ids into runs of consecutive values so the cache can update each
                // run as one range. The passed list is sorted in place on the worker thread.
                // Example: [5, 3, 4, 9, 10, 12] sorts to [3, 4, 5, 9, 10, 12] and yields (3,5),
                // (9,10) and (12,12).
                if (list != null && list.size() > 0) {
                    Collections.sort(list);
                    List<TtlSqlHelper.MessageIdRange> messageIdRanges = new ArrayList<>();
                    long rItem_first = list.get(0);
                    long rItem_last = list.get(0);
                    if (list.size() >= 2) {
                        for (int i = 1; i < list.size(); i++) {
                            // A value one past the run's end extends the run; any other value
                            // closes the run and starts a new one. A repeated id therefore closes
                            // the run and starts another at the same value.
                            if ((1+rItem_last) == list.get(i)) {
                                rItem_last = list.get(i);
                            }else {
                                messageIdRanges.add(new TtlSqlHelper.MessageIdRange(rItem_first, rItem_last));
                                rItem_last = list.get(i);
                                rItem_first = rItem_last;
                            }
                            // The last element always flushes the open run, because nothing after
                            // the loop does.
                            if (i == list.size() - 1) {
                                messageIdRanges.add(new TtlSqlHelper.MessageIdRange(rItem_first, rItem_last));
                            }
                        }
                    }else {
                        // A single id becomes a one-id range.
                        messageIdRanges.add(new TtlSqlHelper.MessageIdRange(rItem_first, rItem_first));
                    }
                    if (messageIdRanges.size() > 0) {
                        ImMessageCache.getInstance(userId).updateTriggerTtlRanges(dialogId, messageIdRanges, triggerTime);
                    }
                }
                return null;
            }
        });
    }


    /**
     * 立即销毁
     */
    public boolean destroyNow(String dialogId, long lMsgId) {
        // Requires a non-empty dialog id and a positive id; otherwise returns false and does
        // nothing. The delete is queued before the timer is cleared. True means both steps were
        // issued, not that the delete has finished.
        if (!TextUtils.isEmpty(dialogId) && lMsgId > 0)
            try {
                destroyMessage(dialogId, lMsgId, false);
                removeScheduled(dialogId, lMsgId);
                return true;
            } catch (Exception e) {
                LogUtils.logException(e);
                return false;
            }
        return false;
    }

    public boolean hasUnread(String dialogId) {
        if (!TextUtils.isEmpty(dialogId)) {
            // Returns true when the conversation has unread mentions; otherwise it returns whether
            // the conversation is a self chat. An empty id or a missing conversation gives false.
            Conversation conversation = ConversationRouter.getInstance(userId).getConversation(dialogId, false);
            if (conversation != null) {
                if (conversation.getUnreadMentionCount() > 0)
                    return true;
                else
                    return conversation.isSelfChat();
            }
        }
        return false;
    }

    public void processTtlRange(String dialogId, long firstMessageId, long lastMessageId, long triggerTime, boolean isCloud, boolean isCloud1) {
        // Needs a non-empty dialog, a positive ordered id range and a positive triggerTime.
        // isCloud is passed to queryRangeMsgs; isCloud1 decides whether each ttl message is also
        // reported as read.
        if (!TextUtils.isEmpty(dialogId) && firstMessageId > 0 && lastMessageId > 0 && firstMessageId <= lastMessageId && triggerTime > 0) {
            List<TtlMessage> list = ImMessageCache.getInstance(userId).queryRangeMsgs(dialogId, firstMessageId, lastMessageId, isCloud);
            if (list != null && list.size() > 0) {
                List<Long> msgIdList = new ArrayList<>();
                for (TtlMessage ttlMessage : list) {
                    // Messages without a ttl are skipped; ttl is in seconds and is turned into
                    // milliseconds below.
                    if (ttlMessage.ttl > 0) {
                        long triggerTtlTime = ttlMessage.triggerTtlTime;
                        long ttl = ttlMessage.ttl * 1000L;
                        // The new time wins when it is earlier than the stored one or nothing is
                        // stored. Those messages are collected for the range write and announced
                        // through MsgCenter. Example: triggerTime 400 against a stored 500 or 0
                        // takes this branch; against a stored 300 it does not.
                        if (triggerTime < triggerTtlTime || triggerTtlTime <= 0) {
                            // Timers are keyed by the row's tableName, while the notification uses
                            // dialogId.
                            scheduleOrDestroy(ttlMessage.tableName, ttlMessage.messageId,
                                    triggerTime, ttl, false);
                            msgIdList.add(ttlMessage.messageId);
                            MsgCenter.getInstance(userId, MsgManager.isOversizedMsgId(dialogId, ttlMessage.messageId)).notifyUpdateSelfDestroy(dialogId, ttlMessage.messageId, triggerTime, ttlMessage.ttl);
                        } else {
                            // This message is still scheduled from the passed triggerTime, but its
                            // stored time is left alone and no notification is sent.
                            scheduleOrDestroy(ttlMessage.tableName, ttlMessage.messageId, triggerTime, ttl, false);
                        }
                        if (isCloud1)
                            MsgManager.getInstance(userId).requestMessageRead(ttlMessage.tableName, ttlMessage.messageId);
                    }
                }
                // Called even when no id was collected; an empty list makes the queued task do
                // nothing.
                updateTriggerRanges(dialogId, msgIdList, triggerTime);
            }
        }
    }

    /**
     * 开始TTL计时
     * @param triggerTime >0 时使用该触发时间，否则使用消息已有的触发时间或当前服务器时间
     * @return 是否处理成功
     */
    public boolean startTtl(DefaultImplMessage msg, long triggerTime, boolean isReadTtl, boolean unreadTtl) {
        // A message without a positive ttl is refused. The next steps cover three cases: no caller
        // time with a stored time, no caller time and nothing stored, and a caller-supplied time.
        if (msg == null || msg.getTtl() <= 0)
            return false;

        try {
            if (isReadTtl)
                MsgManager.getInstance(userId).requestMessageRead(msg.getDialogId(), msg.getMsgServerId());

            // ttl is in seconds.
            long ttlMillis = msg.getTtl() * 1000;
            long dbTriggerTime = msg.getTriggerTTLTime();
            if (triggerTime <= 0) {
                if (dbTriggerTime > 0)
                {
                    long alreadyElapsed = TcpClient.getInstance(userId).getServerTime() - dbTriggerTime;
                    // A stored time ahead of server time cannot be used. The full ttl is scheduled
                    // and the trigger time is reset to now.
                    if (alreadyElapsed < 0) {
                        scheduleDelayedDestroy(msg.getDialogId(), msg.getMsgServerId(), ttlMillis, unreadTtl);
                        persistTriggerTime(msg, TcpClient.getInstance(userId).getServerTime());
                    }
                    else {
                        // Example: a ttl of 30 s gives 30,000 ms. With a stored time of 100,000
                        // and server time 112,000, 18,000 ms remain and a timer for that long is
                        // posted. At server time 131,000 the message is deleted now.
                        if (alreadyElapsed >= ttlMillis)
                        {
                            destroyMessage(msg.getDialogId(), msg.getMsgServerId(), unreadTtl);
                            removeScheduled(msg.getDialogId(), msg.getMsgServerId());
                        }
                        else {
                            long nRemainingMs = ttlMillis - alreadyElapsed;
                            scheduleDelayedDestroy(msg.getDialogId(), msg.getMsgServerId(), nRemainingMs > 0 ? nRemainingMs : 1, unreadTtl);
                        }
                    }
                }
                else {
                    // First start of the countdown: the full ttl is scheduled and the trigger time
                    // becomes the current server time.
                    scheduleDelayedDestroy(msg.getDialogId(), msg.getMsgServerId(), ttlMillis, unreadTtl);
                    persistTriggerTime(msg, TcpClient.getInstance(userId).getServerTime());
                }
            } else {
                // A caller time at or after an existing stored time is only scheduled. An earlier
                // caller time, or one with nothing stored, is also persisted. Both branches count
                // from the caller time, not the stored one.
                if (triggerTime >= dbTriggerTime && dbTriggerTime > 0)
                    scheduleOrDestroy(msg.getDialogId(), msg.getMsgServerId(), triggerTime, ttlMillis, unreadTtl);
                else {
                    scheduleOrDestroy(msg.getDialogId(), msg.getMsgServerId(), triggerTime, ttlMillis, unreadTtl);
                    persistTriggerTime(msg, triggerTime);
                }
            }

            // True once the chosen path has been issued; any exception is logged and gives false.
            return true;
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return false;
    }

    public boolean startTtlUntriggered(DefaultImplMessage msg, boolean isReadTtl, boolean unreadTtl) {
        // Passing -1 makes startTtl take the no-caller-time path.
        return startTtl(msg, -1, isReadTtl, unreadTtl);
    }

    public boolean cancelDestroy(String dialogId, long msgServerId) {
        // Returns true for any valid key, even when no timer was pending. A delete already queued
        // on the TaskRunner pool is not stopped.
        if(!TextUtils.isEmpty(dialogId) && msgServerId > 0)
        {
            try {
                final String key = buildKey(dialogId, msgServerId);
                Runnable task = pendingTasks.remove(key);
                if (task != null)
                    handler.removeCallbacks(task);
                return true;
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return false;
    }

    /**
     * 定时销毁任务
     */
    private class DestroyTask implements Runnable {
        String dialogId;
        long msgServerId;
        boolean unreadTtl;

        public DestroyTask(String dialogId, long msgServerId, boolean unreadTtl) {
            this.dialogId = dialogId;
            this.msgServerId = msgServerId;
            this.unreadTtl = unreadTtl;
        }

        @Override
        public void run() {
            // The task drops its own map entry before deleting, so a later schedule for the same
            // key starts fresh. A task whose entry was replaced or cancelled does nothing.
            String key = buildKey(dialogId, msgServerId);
            if (!pendingTasks.remove(key, this)) {
                return;
            }
            // This only queues the delete, so the handler thread returns at once.
            destroyMessage(dialogId, msgServerId, unreadTtl);
        }
    }
}
