/*
 * Runs Task2 jobs on a fixed pool of worker threads, keyed by task id. enqueue() stores a task in
 * the waitingTasks cache under a fair lock and signals the workers; if a task with the same id is
 * already running, that one is flagged cancelled. Each TaskWorker waits on notEmpty while the
 * cache is empty, polls one task, records it in runningTasks while it executes against the shared
 * database, then removes it. shutdown() flags closed, cancels running tasks and interrupts the
 * pool.
 */
package com.zenlenix.database.search.taskloop;

import android.text.TextUtils;

import com.zenlenix.database.message.normalmsg.FifoCache;
import com.zenlenix.database.search.ftsdb.SearchFtsDb;
import com.zenlenix.database.search.tasks.Task2;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 负责消息在（消息）队列中的调度
 */
public class TaskLoop {
    private static final String THREAD_NAME_PREFIX = "TASK_LOOP_";
    protected String name;
    private ReentrantLock lock;
    private Condition notEmpty;
    private SearchFtsDb database;

    private volatile boolean closed = false;
    //等待执行的任务
    protected FifoCache<String, Task2> waitingTasks;
    //正在执行的任务
    protected Map<String, Task2> runningTasks;
    private ExecutorService executor;

    public TaskLoop(String name, int threadCount, SearchFtsDb database) {
        this.name = name;
        this.database = database;
        lock = new ReentrantLock(true);
        notEmpty = lock.newCondition();
        waitingTasks = new FifoCache<>();
        runningTasks = new ConcurrentHashMap<>();
        // A non-positive count still yields one worker, e.g. 0 becomes 1.
        if (threadCount <= 0) {
            threadCount = 1;
        }
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, THREAD_NAME_PREFIX + TaskLoop.this.name);
            }
        };
        executor = Executors.newFixedThreadPool(threadCount, factory);//重复使用固定数量的线程
        // Each TaskWorker loops for the pool's lifetime, so submitting exactly threadCount of them
        // fills every pool thread.
        for (int i = 0; i < threadCount; i++) {
            executor.execute(new TaskWorker());
        }
    }

    private void logState(String msg) {
        DbUtil.logSearchForQuery(this.getClass().getSimpleName() + "---" + msg + ":  WaitingTask size="
                    + waitingTasks.size() + ", runningTask size=" + runningTasks.size());
    }

    public boolean submit(String taskUUID, Task2 task) {
        if (TextUtils.isEmpty(taskUUID)) {
            // Callers without an id get a random one, so their tasks don't replace each other in
            // the cache.
            taskUUID = "DefaultTaskId_" + UUID.randomUUID().toString().replaceAll("-", "");
        }
        return enqueue(taskUUID, task, false);
    }

    public boolean enqueue(String taskUUID, Task2 task, boolean perferHead) {
        // Null or already cancelled tasks are refused with false.
        if (task != null && !task.cancelled) {
            try {
                task.taskId = taskUUID;
                lock.lock();
                Task2 preTask = waitingTasks.put(task.taskId, task, perferHead);
                // Whatever put hands back for this id is only logged here, not cancelled.
                if (preTask != null) {
                    DbUtil.logSearchForQuery(task.getClass().getSimpleName() + ": " +
                            "taskUUID=" + taskUUID + ", preTask be cancelled.");
                }
                Task2 runningTask = runningTasks.get(taskUUID);
                // Cancelling is only a flag the running task checks itself, so it keeps its
                // runningTasks entry until execute returns.
                if (runningTask != null && runningTask.taskId.equals(taskUUID)) {
                    runningTask.cancel();
                }
                logState("addTask(" + taskUUID + ")");
                // signalAll wakes every idle worker; those that find nothing when polling go back
                // to waiting.
                notEmpty.signalAll();
                return true;
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                lock.unlock();
            }
        }
        return false;
    }

    public void cancel(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        // A waiting task is removed and flagged; a running one can only be flagged. Unknown ids do
        // nothing.
        if (waitingTasks.containsKey(uuid)) {
            Task2 task = waitingTasks.remove(uuid);
            if (task != null) {
                task.cancel();
            }
            logState("Cancel task-uuid=" + uuid);
        } else if (runningTasks.containsKey(uuid)) {
            Task2 task = runningTasks.get(uuid);
            if (task != null) {
                task.cancel();
            }
            logState("Cancel task-uuid=" + uuid);
        }
    }

    public void shutdown() {
        // closed is set first so workers stop at their next check; shutdownNow then interrupts any
        // worker blocked in await.
        closed = true;
        for (Map.Entry<String, Task2> taskEntry : runningTasks.entrySet()) {
            Task2 task = taskEntry.getValue();
            task.cancel();
        }
        waitingTasks.clear();
        runningTasks.clear();
        executor.shutdownNow();
        // The instance is single-use: after this its collections and executor are null.
        executor = null;
        waitingTasks = null;
        runningTasks = null;
        database = null;
    }

    private class TaskWorker implements Runnable {
        @Override
        public void run() {
            while (!closed) {
                try {
                    try {
                        lock.lock();
                        if (waitingTasks.size() <= 0) {
                            notEmpty.await();
                        }
                    } catch (Exception e) {
                        // The interrupt from shutdownNow surfaces here; it is logged only if the
                        // loop is still open.
                        if (!closed) {
                            LogUtils.logException(e);
                        }
                    } finally {
                        lock.unlock();
                    }
                    if (closed) {
                        return;
                    }
                    // poll can return null when another woken worker took the last task, which
                    // sends this worker back to waiting.
                    Task2 task = waitingTasks.poll();
                    if (task == null) {
                        continue;
                    }

                    try {
                        runningTasks.put(task.taskId, task);
                        task.execute(database);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    } finally {
                        // Two-argument remove deletes the entry only if it still maps to this
                        // task, so a newer task with the same id keeps its entry.
                        runningTasks.remove(task.taskId, task);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }
}
