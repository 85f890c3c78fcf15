/*
 * Runs combined-message load tasks one at a time on a background worker, polling a priority queue
 * in DialogMessage's natural order. Each task is checked with isStillValid and then loaded locally
 * or remotely through its user's CombinedMsgManager. Failures are requeued and successes leave
 * tasksByKey. Tasks that need the server while TCP is disconnected are parked per user and
 * requeued on a TCP-CONNECTED event. pause stops the worker after its current task, and resume
 * restarts it.
 */
package com.im.chat.combined;

import androidx.annotation.NonNull;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.DialogMessage;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.common.network.tcp.TcpClient;

import im.Message;

import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

public class CombinedMsgTaskQueue {
    /**
     * Outstanding tasks by key; takeTask removes a task from here to cancel it.
     */
    private final ConcurrentHashMap<String, DialogMessage> tasksByKey = new ConcurrentHashMap<>();
    private final PriorityQueue<DialogMessage> queue = new PriorityQueue<>();
    /**
     * Tasks deferred while disconnected, grouped by user id; each set is guarded by its own lock.
     */
    private final ConcurrentHashMap<Long, Set<DialogMessage>> tasksByUser = new ConcurrentHashMap<>();
    /**
     * True while a worker thread exists, which keeps it to at most one.
     */
    private final AtomicBoolean running = new AtomicBoolean();
    private DialogMessage currentTask;
    private volatile boolean paused = false;

    protected CombinedMsgTaskQueue() {
        // The subscriber id is this instance's hash code.
        EventBus.getInstance().subscribe("TCP-CONNECTED", hashCode() + "", true, new TcpConnectedObserver(this));
    }

    @SneakyThrows
    public static void dispatchEvent(CombinedMsgTaskQueue queue, EventBus.Event event) {
        queue.resendPending(event);
    }

    /**
     * Before offering, removes from the queue whatever object tasksByKey maps to this key, so
     * requeueing the same task does not add it twice.
     */
    private void enqueue(DialogMessage dialogMessage) {
        if (dialogMessage == null) return;
        synchronized (queue) {
            DialogMessage existing = tasksByKey.get(dialogMessage.getKey());
            if (existing != null) queue.remove(existing);
            queue.offer(dialogMessage);
        }
    }

    private void addToUserBucket(DialogMessage task) {
        Set<DialogMessage> bucket = tasksByUser.get(task.getUserId());
        if (bucket == null) {
            bucket = new HashSet<>();
            tasksByUser.put(task.getUserId(), bucket);
        }
        synchronized (bucket) {
            bucket.add(task);
        }
    }

    private void scheduleWorker() {
        // Only the caller that flips running from false to true starts a worker.
        if (!running.compareAndSet(false, true)) return;
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                try {
                    // Checked before each poll, so pause takes effect after the current task.
                    while (!paused) {
                        synchronized (queue) {
                            currentTask = queue.poll();
                            if (currentTask == null) break;
                        }
                        // Rejected tasks are dropped from tasksByKey, and isStillValid also writes
                        // them back to the database.
                        if (!CombinedMsgManager.getInstance(currentTask.getUserId()).isStillValid(currentTask, true)) {
                            tasksByKey.remove(currentTask.getKey());
                            currentTask = null;
                            continue;
                        }
                        executeTask(currentTask);
                    }
                } catch (Exception e) {
                    LogUtils.warn("CombinedMsg", "checkTaskData error:" + e.getMessage());
                } finally {
                    currentTask = null;
                    running.set(false);
                    boolean pending;
                    synchronized (queue) {
                        pending = !queue.isEmpty();
                    }
                    // Rechecks the queue after clearing running, because addTask calls made while
                    // this worker ran failed the compareAndSet and would otherwise wait.
                    if (pending && !paused) scheduleWorker();
                }
            }
        }.setTag("Combined_Msg_Task").setCostLimit(-1).start();
    }

    private void executeTask(DialogMessage task) {
        LogUtils.debug("CombinedMsg", "executeTask:" + task);
        CountDownLatch latch = new CountDownLatch(1);
        List<Message> messageList = CombinedMsgUtils.getMessageList(task);
        CallbackUtils.Callback2<MsgListResult> callback = s -> onTaskDone(latch, task, s);
        if (messageList != null && messageList.size() > 0) {
            CombinedMsgManager.getInstance(task.getUserId()).loadLocal(task, true, callback);
        } else {
            // Without a local list the server is needed; while disconnected the task goes to its
            // user's bucket instead of being retried.
            if (TcpClient.getInstance(task.getUserId()).getConnectState() != TcpClient.ConnectState.connected) {
                addToUserBucket(task);
                latch.countDown();
                return;
            }
            CombinedMsgManager.getInstance(task.getUserId()).loadRemote(task, true, callback);
        }
        try {
            // Blocks the worker at most 30 seconds per task; on timeout it moves on while the load
            // may still finish.
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtils.error("CombinedMsg", "executeTask time out InterruptedException:" + task.getDialogId() + ", " + task.getUuid());
        }
    }

    private void onTaskDone(CountDownLatch latch, DialogMessage task, MsgListResult result) {
        latch.countDown();
        if (!result.isSuccess()) {
            // Failed tasks are starred and requeued, and tasksByKey keeps them.
            task.setStarred(true);
            enqueue(task);
        } else
            tasksByKey.remove(task.getKey());
    }

    private void resendPending(EventBus.Event e) throws InterruptedException {
        // The event's delay field is used as the user id for the bucket lookup.
        Set<DialogMessage> bucket = tasksByUser.get(e.delay);
        if (bucket == null || bucket.size() == 0) {
            scheduleWorker();
            return;
        }
        synchronized (bucket) {
            for (DialogMessage task : bucket) {
                // Read tasks were cancelled by takeTask and are dropped.
                if (task.isRead()) continue;
                enqueue(task);
            }
            bucket.clear();
        }
        scheduleWorker();
    }

    public void addTask(@NonNull DialogMessage task) {
        // Registered before enqueue so that enqueue finds it under its key.
        tasksByKey.put(task.getKey(), task);
        enqueue(task);
        LogUtils.debug("CombinedMsg", "addTask :" + task + " ,size:" + tasksByKey.size());
        scheduleWorker();
    }

    protected DialogMessage getCurrentTask() {
        return currentTask;
    }

    public void pause() {
        paused = true;
    }

    /**
     * Returns the task's database id, or -1 when no task has this key. The task is marked read, so
     * a worker or bucket still holding it skips it.
     */
    public long takeTask(String key) {
        DialogMessage task = tasksByKey.remove(key);
        if (task == null) return -1;
        task.setRead(true);
        return task.getId();
    }

    public void resume() {
        paused = false;
        scheduleWorker();
    }

}
