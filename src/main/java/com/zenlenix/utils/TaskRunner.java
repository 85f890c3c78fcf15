package com.zenlenix.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs tasks on the thread pools of ExecutorsManager, one pool per tag (the default pool for no tag).
 * A TaskCallback gets its parameter in run() on the pool; its result goes to onResult, on the main thread
 * when the task asks for it, and a cancelled or interrupted task reports onInterrupted instead.
 */
public class TaskRunner {
    private static final String TAG = "TaskRunner";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Sets the number of threads of the pool under tag, creating the pool if needed. */
    public static void setPoolSize(String tag, int size) {
        ExecutorsManager.setPoolSize(tag, size);
    }

    /** The thread count of the pool under tag, -1 when there is none. */
    public static int getThreadCount(String tag) {
        ThreadPoolExecutor executor = TextUtils.isEmpty(tag) ? null : ExecutorsManager.getExecutor(tag);
        return executor == null ? -1 : executor.getMaximumPoolSize();
    }

    public static void execute(TaskCallback task) {
        task.start();
    }

    public static void execute(boolean mainResult, TaskCallback task) {
        task.setMainResult(mainResult).start();
    }

    public static void execute(String tag, TaskCallback task) {
        task.setTag(tag).start();
    }

    public static void execute(String tag, boolean mainResult, TaskCallback task) {
        task.setTag(tag).setMainResult(mainResult).start();
    }

    public static void submit(TaskCallback task) { execute(task); }
    public static void submit(boolean mainResult, TaskCallback task) { execute(mainResult, task); }
    public static void submit(String tag, TaskCallback task) { execute(tag, task); }
    public static void submit(String tag, boolean mainResult, TaskCallback task) { execute(tag, mainResult, task); }
    public static void post(TaskCallback task) { execute(task); }
    public static void runTask(boolean mainResult, TaskCallback task) { execute(mainResult, task); }
    public static void executeOn(String tag, TaskCallback task) { execute(tag, task); }
    public static void runKeyed(String tag, boolean mainResult, TaskCallback task) { execute(tag, mainResult, task); }
    public static void runTaskWithTag(String tag, boolean mainResult, TaskCallback task) { execute(tag, mainResult, task); }
    public static void executeInQueue(String tag, boolean mainResult, TaskCallback task) { execute(tag, mainResult, task); }

    /**
     * A task with a parameter: run(param) works on the pool, onResult(result) receives what it returned,
     * onInterrupted(param) tells that it was cancelled, interrupted or failed.
     */
    public static abstract class TaskCallback extends MonitoredTask {
        /** Values the caller hands to run() besides the parameter. */
        public Object extraData1, extraData2, extraData3, extraData4, extraData5;
        private final Object param;
        private String tag;
        private String name;
        private long costLimit;
        private boolean mainResult;
        private boolean needCheckUser;
        private boolean needCancelLogic;
        private volatile boolean canceling;
        private volatile Future<?> future;
        private volatile AtomicBoolean begun;

        public TaskCallback() {
            this(null);
        }

        public TaskCallback(Object param) {
            this.param = param;
        }

        public abstract Object run(Object param) throws InterruptedException;

        public void onResult(Object result) {
        }

        public void onInterrupted(Object param) {
        }

        /** Called after onResult or onInterrupted, on the same thread. */
        public void onFinish() {
        }

        public TaskCallback start() {
            if (canceling) {
                return this;
            }
            final String pool = tag;
            final AtomicBoolean claim = new AtomicBoolean();
            begun = claim;
            future = ExecutorsManager.submitRunnable(pool, 1, () -> {
                if (!claim.compareAndSet(false, true)) {
                    return;
                }
                if (canceling) {
                    deliver(false, null);
                    return;
                }
                ExecutorsManager.startTask(pool, this);
                Object result = null;
                boolean done = false;
                try {
                    result = run(param);
                    done = !canceling;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    LogUtils.errorWithThrowable(TAG, "task failed: " + name, e);
                } finally {
                    ExecutorsManager.addTask(pool, this);
                }
                deliver(done, result);
            });
            return this;
        }

        /** Cancels the task if it is waiting (or running, when it may be interrupted) and starts it again. */
        public TaskCallback restart(boolean mayInterruptIfRunning) {
            Future<?> f = future;
            if (f != null && !f.isDone()) {
                f.cancel(mayInterruptIfRunning);
            }
            canceling = false;
            return start();
        }

        /** Whether the task is started and has neither finished nor been cancelled. */
        public boolean inTask() {
            Future<?> f = future;
            return f != null && !f.isDone() && !canceling;
        }

        public TaskCallback delayStart(long delayMillis) {
            MAIN.postDelayed(this::start, delayMillis);
            return this;
        }

        private void deliver(boolean done, Object result) {
            Runnable callback = done ? () -> { onResult(result); onFinish(); } : () -> { onInterrupted(param); onFinish(); };
            if (mainResult) {
                MAIN.post(callback);
            } else {
                callback.run();
            }
        }

        @Override
        public void cancel() {
            canceling = true;
            Future<?> f = future;
            if (f != null && f.cancel(true)) {
                AtomicBoolean claim = begun;
                if (claim != null && claim.compareAndSet(false, true)) {
                    deliver(false, null);
                }
            }
        }

        @Override
        public boolean isCanceling() {
            return canceling;
        }

        public TaskCallback setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public String getTag() {
            return tag;
        }

        public TaskCallback setName(String name) {
            this.name = name;
            return this;
        }

        public String getName() {
            return name;
        }

        public TaskCallback setCostLimit(long costLimit) {
            this.costLimit = costLimit;
            return this;
        }

        @Override
        public long getCostLimit() {
            return costLimit;
        }

        public TaskCallback setMainResult(boolean mainResult) {
            this.mainResult = mainResult;
            return this;
        }

        public TaskCallback setNeedCheckUser(boolean needCheckUser) {
            this.needCheckUser = needCheckUser;
            return this;
        }

        public TaskCallback setNeedCancelLogic(boolean needCancelLogic) {
            this.needCancelLogic = needCancelLogic;
            return this;
        }

        public TaskCallback setPoolName(String poolName) {
            return setTag(poolName);
        }

        public Object getInputData() {
            return param;
        }

        @Override
        String getTaskMessage() {
            return name;
        }
    }

    /** The same task as TaskCallback under its other name. */
    public static abstract class Task extends TaskCallback {
        public Task(Object param) {
            super(param);
        }
    }

    /** A task that only runs: run() on the pool, no parameter and no result. */
    public static abstract class ThreadTask extends TaskCallback {
        public abstract void run();

        @Override
        public Object run(Object param) {
            run();
            return null;
        }
    }

    public static abstract class RawTask extends ThreadTask {
    }

    /** A ThreadTask that carries the keyword it searches for. */
    public static abstract class SearchTask<T> extends ThreadTask {
        private final T keyword;

        public SearchTask(T keyword) {
            this.keyword = keyword;
        }

        public T getKeyword() {
            return keyword;
        }
    }

    /** A typed task: runWrapper() works on the pool, onResultWrapper() receives its result. */
    public static abstract class BackgroundTask<P, R> extends TaskCallback {
        public BackgroundTask(P input) {
            super(input);
        }

        public abstract R runWrapper();

        public void onResultWrapper(R result) {
        }

        public void onInterrupted() {
        }

        @Override
        public P getInputData() {
            return (P) super.getInputData();
        }

        @Override
        public Object run(Object param) {
            return runWrapper();
        }

        @Override
        public void onResult(Object result) {
            onResultWrapper((R) result);
        }

        @Override
        public void onInterrupted(Object param) {
            onInterrupted();
        }
    }

    public static abstract class WrapperTask<R> extends BackgroundTask<Object, R> {
        public WrapperTask() {
            super(null);
        }
    }
}
