/*
 * A thread pool that tags each queued task with a long priority and a creation sequence. A queue
 * ordered by compareTo then runs lower priority values first and equal values in creation order.
 * submit records the task's priority in a per-thread holder, and execute wraps any runnable that
 * is not already a PriorityRunnable with the held value, then resets it. PriorityTask builds on
 * this: start submits a prioritized runnable to a named pool through ExecutorsManager, runs
 * compute there, and sends the result, error or cancellation to overridable callbacks, optionally
 * on the main thread.
 */
package com.zenlenix.utils;

import android.text.TextUtils;
import android.util.Log;

import com.zenlenix.utils.monitor.CostTimeMonitor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class PriorityThreadPoolExecutor extends ThreadTrackingExecutor {

    /**
     * One value per calling thread, so priorities set by submit on different threads do not mix.
     */
    private ThreadLocal<Long> priorityHolder = new ThreadLocal<>();

    public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        // Seeds only the constructing thread. Elsewhere get() returns null until a submit on that
        // thread sets it, and a plain execute before that uses Long.MAX_VALUE.
        priorityHolder.set(Long.MAX_VALUE);
    }

    public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        priorityHolder.set(Long.MAX_VALUE);
    }

    public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        priorityHolder.set(Long.MAX_VALUE);
    }

    public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        priorityHolder.set(Long.MAX_VALUE);
    }

    @Override
    public void execute(Runnable command) {
        // A PriorityRunnable goes through unchanged and keeps its own priority and sequence.
        if (command instanceof PriorityRunnable) {
            super.execute(command);
        } else {
            Long held = priorityHolder.get();
            long priority = held == null ? Long.MAX_VALUE : held;
            super.execute(new PriorityRunnable(command, priority));
            // Reset after each wrap so that a later plain execute on this thread does not reuse a
            // priority set by submit; Long.MAX_VALUE sorts after every smaller value.
            priorityHolder.set(Long.MAX_VALUE);
        }
    }

    @Override
    public Future<?> submit(Runnable task) {
        if (task instanceof PriorityRunnable) {
            long priority = ((PriorityRunnable) task).priority;
            // Stored before delegating, so an execute on this same thread that then receives a
            // non-PriorityRunnable wraps it with this priority rather than the default.
            priorityHolder.set(priority);
        } else {
            priorityHolder.set(Long.MAX_VALUE);
        }
        return super.submit(task);
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        if (task instanceof PriorityRunnable) {
            long priority = ((PriorityRunnable) task).priority;
            priorityHolder.set(priority);
        } else {
            priorityHolder.set(Long.MAX_VALUE);
        }
        return super.submit(task, result);
    }

    private static class PriorityRunnable implements Runnable, Comparable<PriorityRunnable> {
        private Runnable task;
        private long priority;
        private long sequence;
        /**
         * Static and shared by all instances, so sequence numbers increase in creation order
         * across every task in the process.
         */
        private static final AtomicLong seq = new AtomicLong();

        PriorityRunnable(Runnable task, long priority) {
            this.task = task;
            this.priority = priority;
            sequence = seq.getAndIncrement();
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int compareTo(PriorityRunnable o) {
            long me = this.priority;
            long him = o.priority;
            // Lower priority values sort first, for example priority 5 against 10 gives -1. On a
            // tie the earlier sequence wins, so priority 5 with sequences 3 and 7 also gives -1,
            // which keeps equal priorities first in, first out.
            int ret = me == him ? 0 : (me < him ? -1 : 1);
            if (ret == 0) {
                ret = this.sequence == o.sequence ? 0 : (this.sequence < o.sequence ? -1 : 1);
            }
            return ret;
        }
    }

    public static abstract class PriorityTask<O> extends MonitoredTask {
        /**
         * Volatile because cancel may set it on one thread while the pool thread reads it in run.
         */
        private volatile boolean canceling;
        private boolean callbackOnMainThread;
        protected Future future;
        private String taskMessage;
        long priority;
        /**
         * Default limit returned by getCostLimit to MonitoredTask; setCostLimit replaces it.
         */
        private long costLimit = 60_000L;
        private String poolName = "priority_default_pool";

        public PriorityTask(long priority) {
            this.priority = priority;
        }

        private void invokeOnCancelled() {
            onCancelled();
        }

        public void onCancelled() {

        }

        private void restartInternal(boolean mayInterruptIfRunning, long priority) {
            // cancel(true) is tried first whatever the flag says. Only when that cancel returns
            // false and mayInterruptIfRunning is false does restart log and stop; otherwise the
            // flag is cleared and the task starts again with the new priority.
            if (future != null && !future.isCancelled() && !future.cancel(true) && !mayInterruptIfRunning) {
                LogUtils.debug("ExecutorsManager", "restart fail,Task isRunning and can't interrupt");
                return;
            }
            canceling = false;
            this.priority = priority;
            start();
        }

        @Override
        public void cancel() {
            // No future yet, or one already cancelled: only the flag is set. start then returns
            // early, and the wrapped run returns at its first check, so onCancelled is not called
            // on this path.
            if (future == null || future.isCancelled()) {
                canceling = true;
            } else {
                // A finished task is left as is and its callbacks are not suppressed.
                if (future.isDone()) {
                    return;
                }
                canceling = true;
                future.cancel(true);
                if (callbackOnMainThread) {
                    ApplicationUtil.runOnMain(this::invokeOnCancelled);
                } else {
                    onCancelled();
                }
            }
        }


        public abstract O compute();

        public void onResult(O result) {

        }

        public void onError(Exception ex) {

        }

        public void restart(long priority, boolean mayInterruptIfRunning) {
            // Runs on the ExecutorsManager handler, the same place start submits work, so a
            // restart is ordered after earlier submissions made through that handler.
            ExecutorsManager.runOnExecutorHandler(() -> restartInternal(mayInterruptIfRunning, priority));
        }

        public Future getFuture() {
            return future;
        }

        public void setCostLimit(long costLimit) {
            this.costLimit = costLimit;
        }

        @Override
        public long getCostLimit() {
            return costLimit;
        }

        @Override
        public String getTaskMessage() {
            return taskMessage;
        }

        public PriorityTask<O> setCallbackOnMainThread(boolean callbackOnMainThread) {
            this.callbackOnMainThread = callbackOnMainThread;
            return this;
        }

        public PriorityTask start() {
            if (isCanceling()) {
                return this;
            }
            // A missing pool is created on first use with the value 1 passed to
            // preparePriorityExecutor.
            if (ExecutorsManager.getExecutor(poolName) == null) {
                ExecutorsManager.preparePriorityExecutor(poolName, 1);
            }
            // In debug mode the caller's stack trace is captured once as the task message for
            // CostTimeMonitor.
            if (CostTimeMonitor.isDebugMode() && TextUtils.isEmpty(taskMessage)) {
                taskMessage = Log.getStackTraceString(new Throwable());
            }
            ExecutorsManager.runOnExecutorHandler(() -> {
                // future is assigned only inside this handler callback, so getFuture and cancel
                // see null until it has run.
                future = ExecutorsManager.submitSingleRunnable(poolName, new PriorityRunnable(new Runnable() {

                    private void notifyError(Exception e) {
                        onError(e);
                    }

                    private void notifyResult(O result) {
                        onResult(result);
                    }

                    private void dispatchError(final Exception e) {
                        if (callbackOnMainThread) {
                            ApplicationUtil.runOnMain(() -> notifyError(e));
                        } else {
                            onError(e);
                        }
                    }


                    private void dispatchResult(final O result) {
                        if (callbackOnMainThread) {
                            ApplicationUtil.runOnMain(() -> notifyResult(result));
                        } else {
                            onResult(result);
                        }
                    }

                    @Override
                    public void run() {
                        // Checked again here because a cancel can arrive after submission but
                        // before the task leaves the queue.
                        if (isCanceling()) {
                            return;
                        }
                        try {
                            // startTask and addTask bracket compute; addTask is also called on the
                            // failure path, so each started task is reported back.
                            ExecutorsManager.startTask(poolName, PriorityTask.this);
                            O result = compute();
                            ExecutorsManager.addTask(poolName, PriorityTask.this);
                            // A cancel during compute suppresses onResult. The failure path has the
                            // same check, so onError does not fire after a cancel.
                            if (isCanceling()) {
                                return;
                            }
                            dispatchResult(result);
                        } catch (Exception ex) {
                            ExecutorsManager.addTask(poolName, PriorityTask.this);
                            if (isCanceling()) {
                                return;
                            }
                            dispatchError(ex);
                        }
                    }
                }, priority));

            });
            return this;
        }

        public PriorityTask setPoolName(String poolName) {
            this.poolName = poolName;
            return this;
        }

        @Override
        public boolean isCanceling() {
            return canceling;
        }
    }
}
