/*
 * A single background thread drains three queues of write tasks and hands each drained group to a
 * BatchCallback. add() routes every DataTask to singleQueue and other tasks to batchQueue or
 * normalQueue depending on innerCall, then notifies the shared monitor to wake the consumer. On
 * each pass the consumer serves exactly one queue, in the order normal, single, batch, and sleeps
 * only when all three are empty. The thread starts in the constructor and loops until stop() sets
 * the flag.
 */
package com.zenlenix.database.search.taskloop;

import com.zenlenix.database.search.tasks.DataTask;
import com.zenlenix.database.search.tasks.WriteTask;
import com.zenlenix.database.util.CacheQueue;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskDispatcher {
    private final BatchCallback callback;
    private final CacheQueue<WriteTask> normalQueue;
    private final CacheQueue<WriteTask> batchQueue;
    private final CacheQueue<WriteTask> singleQueue;
    /**
     * Volatile because the consumer reads it outside the monitor at the top of every pass.
     */
    private volatile boolean stopped = false;
    /**
     * Used only for wait/notify; the queues themselves are not guarded by it.
     */
    private final Object lock = new Object();

    public interface BatchCallback {
        void onBatch(List<WriteTask> taskList);
    }

    public TaskDispatcher(String threadNamePrefix, BatchCallback callback) {
        if (callback == null)
            throw new RuntimeException("callback couldn't be null");
        this.callback = callback;
        normalQueue = new CacheQueue<>();
        batchQueue = new CacheQueue<>();
        singleQueue = new CacheQueue<>();
        // The callback and all queues are assigned before start(), so the new thread sees them
        // initialized.
        new Thread(threadNamePrefix + this.hashCode()) {
            @Override
            public void run() {
                while (!stopped) {
                    try {
                        synchronized(lock) {
                            // Emptiness is checked inside the same monitor that add() notifies
                            // under, so a put that lands after this check still wakes the wait
                            // instead of being missed.
                            if (!stopped && normalQueue.size() <= 0 && singleQueue.size() <= 0 && batchQueue.size() <= 0) {
                                lock.wait();
                            }
                        }
                        if (normalQueue.size() > 0) {
                            List<WriteTask> taskList = new ArrayList<>();
                            int count = normalQueue.takeAll(taskList, 300);
                            if (count > 0 && callback != null)
                                callback.onBatch(taskList);
                        } else if (singleQueue.size() > 0) {
                            List<WriteTask> taskList = new ArrayList<>();
                            // DataTasks go out one per callback, while the other two queues pass
                            // 300 to takeAll.
                            int count = singleQueue.takeAll(taskList, 1);
                            if (count > 0 && callback != null)
                                callback.onBatch(taskList);
                        } else if (batchQueue.size() > 0) {
                            List<WriteTask> taskList = new ArrayList<>();
                            int count = batchQueue.takeAll(taskList, 300);
                            if (count > 0 && callback != null)
                                callback.onBatch(taskList);
                        }
                    } catch (Exception e) {
                        // A throwing callback is logged and the loop keeps running; the drained
                        // tasks are not put back.
                        LogUtils.logException(e);
                    }
                }
            }
        }.start();
    }

    public boolean add(WriteTask task, boolean innerCall) {
        if (task == null) {
            return false;
        }

        try {
            if (task instanceof DataTask) {
                singleQueue.put(task);
            } else {
                if (innerCall) {
                    batchQueue.put(task);
                } else {
                    normalQueue.put(task);
                }
            }
            synchronized (lock) {
                lock.notify();
            }
            return true;
        } catch (InterruptedException e) {
            LogUtils.logException(e);
        }

        return false;
    }

    public int getBatchSize() {
        return batchQueue.size();
    }

    public int getNormalSize() {
        return normalQueue.size();
    }

    /**
     * The consumer checks the flag only between passes. An idle consumer blocked in wait is woken
     * here so that it reaches that check.
     */
    public void stop() {
        stopped = true;
        normalQueue.clear();
        singleQueue.clear();
        synchronized (lock) {
            lock.notify();
        }
    }
}
