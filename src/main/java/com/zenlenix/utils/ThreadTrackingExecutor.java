/*
 * Thread pool that records which worker thread most recently started a task, readable through
 * getExecutingThread. beforeExecute stores the worker just before each task runs, and afterExecute
 * clears it only if that same worker still holds it, so with several workers a finishing task
 * never erases another worker's newer entry. The field is volatile so readers on other threads see
 * the latest write; it is null before the first task and after the last recorded worker finishes.
 */
package com.zenlenix.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadTrackingExecutor extends ThreadPoolExecutor {

    private volatile Thread executingThread;

    /**
     * Each constructor passes its arguments unchanged to ThreadPoolExecutor and then calls init().
     */
    public ThreadTrackingExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        init();
    }

    private void init() {
    }

    /**
     * The value can change right after it is read; with overlapping tasks it names only the worker
     * that started last.
     */
    public Thread getExecutingThread() {
        return executingThread;
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // The identity check keeps a worker finishing an older task from clearing the entry a
        // newer worker wrote.
        if (executingThread == Thread.currentThread()) {
            executingThread = null;
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        executingThread = t;
    }

    public ThreadTrackingExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        init();
    }

    public ThreadTrackingExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        init();
    }

    public ThreadTrackingExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        init();
    }
}
