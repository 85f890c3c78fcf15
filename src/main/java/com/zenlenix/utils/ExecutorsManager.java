/*
 * Keeps a process-wide registry of named thread pools, plus a lazily built 30-thread default pool
 * used whenever a key is empty or null. The first request for a key creates its pool with the
 * requested size, priority-ordered or FIFO. Later requests reuse that pool whatever size they ask
 * for, until shutDownExecutor removes it. Every static entry point goes through getInstance, which
 * also builds the default pool on first use. startTask and addTask register and remove a
 * MonitoredTask in a RunningTaskManager and start or stop block monitoring. A started
 * HandlerThread backs one shared Handler.
 */
package com.zenlenix.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenlenix.BuildConfig2;
import com.zenlenix.utils.monitor.CostTimeMonitor;
import com.zenlenix.utils.monitor.ThreadBlockMonitor;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>单例
 */
public class ExecutorsManager {
    public static final String TAG = "ExecutorsManager";
    /**
     * Pool size the submitSingle* methods and setPoolSize use when they must create a pool; an
     * existing pool keeps its size.
     */
    public static final int SINGLE_THREAD = 1;                                          // 单个线程执行的任务
    /**
     * Size of the default pool, and also the queue length at which the debug queues start logging.
     */
    public static final int DEFAULT_POOL_SIZE = 30;
    private static final ExecutorsManager INSTANCE = new ExecutorsManager();
    private static final HandlerThread HANDLER_THREAD = new HandlerThread("executor_handler");
    private static final Handler HANDLER;

    static {
        // Started before getLooper, which returns null for a thread that has not started; HANDLER
        // then runs on this one background thread.
        HANDLER_THREAD.start();
        HANDLER = new Handler(HANDLER_THREAD.getLooper());
    }

    /**
     * volatile so the double-checked creation in initDefaultExecutor publishes a fully built pool
     * to other threads.
     */
    private volatile ThreadPoolExecutor defaultExecutor;                 // 默认的保底线程池，key为空的时候采用
    /**
     * A ConcurrentHashMap, so keys must be non-null: a null key throws NullPointerException in
     * findOrCreateExecutor and computeQueueSize.
     */
    private final Map<String, ThreadPoolExecutor> executorMap = new ConcurrentHashMap<>(); // 存放线程的map
    /**
     * Used only to warn when a pool asks for more than cpuCount + 1 threads.
     */
    private final int cpuCount = Runtime.getRuntime().availableProcessors(); // cpu个数
    private final RunningTaskManager taskManager = new RunningTaskManager();

    /**
     * <p>获取key对应的线程，取消该key下的所有任务
     * <br>获取key对应的队列，全部清空数据
     *
     * @param key
     */
    public static void removeTasks(final String key) {
        // Clears waiting tasks first, then cancels through the task manager. With an empty key,
        // clearQueue returns at once and only the cancellation runs.
        clearQueue(key);
        cancelTasks(key);
    }

    /**
     * <p> 清空key所对应的线程池中当前正处于排队状态的线程，也就是队列中需要排队的线程全部清空
     *
     * @param key
     */
    public static void clearQueue(String key) {
        // An empty or null key returns here, so the default pool's queue is never cleared by this
        // method.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        ThreadPoolExecutor executor = ExecutorsManager.getExecutor(key);
        if (executor != null) {
            // 清空对应的队列
            executor.getQueue().clear();
        }
    }

    /**
     * <p>根据key取消所有队列中的任务
     *
     * @param key
     */
    public static void cancelTasks(final String key) {
        // Delegates entirely to RunningTaskManager; the pool's queue is left as is.
        ExecutorsManager.getInstance().taskManager.cancelTask(key);
    }

    /**
     * <p>
     * <br> 再延时多久后取消key对应的任务，包含队列中的和正在运行的,可能运行不起来
     * <br>
     * <br>关注使用时机
     *
     * @param key
     * @param delaySecond 即多久后取消
     */
    public static void cancelDelayedTasks(final String key, final long delaySecond) {
        ExecutorsManager.getInstance().taskManager.cancelOverdueTasks(key, delaySecond);
    }

    /**
     * <p> 初始化默认的线程池为最大30个，只有在第一次使用的时候才初始化
     *
     * @return
     */
    private ExecutorsManager initDefaultExecutor() {
        // Double-checked: the unlocked null test skips the lock once the pool exists, and the test
        // inside the lock stops two threads from each building one.
        if (defaultExecutor == null) {
            synchronized (this) {
                if (defaultExecutor == null) {
                    // Core and max are both 30 with an unbounded queue, so tasks beyond 30 running
                    // ones wait in the queue. Core timeout is allowed, so threads idle for 30
                    // seconds exit.
                    defaultExecutor = new ThreadTrackingExecutor(DEFAULT_POOL_SIZE, DEFAULT_POOL_SIZE, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new NamedThreadFactory("default"));
                    defaultExecutor.allowCoreThreadTimeOut(true);
                }
            }
        }
        // Returns this so getInstance can chain the call.
        return this;
    }

    /**
     * <p>创建新线程池对象
     *
     * @param key
     * @param maxThreadSize
     * @param mThreadTimeOutSecond
     * @return
     */
    private ThreadPoolExecutor createExecutor(final String key, int maxThreadSize, long mThreadTimeOutSecond,
                                              boolean isPriorityExecutor) {
        // 如果大于cpu个数+1则打印日志，提示
        if (maxThreadSize > (cpuCount + 1)) {
            // Only logs; the pool is still built at the requested size. On an 8-core device, 10
            // threads triggers the warning and 9 does not.
            LogUtils.warn(TAG, "request too many thread:"
                    + key + "-" + maxThreadSize);
        }
        LogUtils.debug(TAG, "createExecutorService:" + key + "|" + maxThreadSize);
        ThreadTrackingExecutor executor;
        // Priority pools use a PriorityBlockingQueue, which orders waiting tasks instead of
        // running them first-in first-out. Either kind of queue is swapped for a logging subclass
        // when DEBUG_BOXED is set.
        if (isPriorityExecutor) {
            PriorityBlockingQueue<Runnable> queue;
            if (BuildConfig2.DEBUG_BOXED) {
                queue = new MPriorityBlockingQueue<>(key);
            } else {
                queue = new PriorityBlockingQueue<>();
            }
            executor = new PriorityThreadPoolExecutor(maxThreadSize, maxThreadSize, mThreadTimeOutSecond,
                    TimeUnit.SECONDS, queue, new NamedThreadFactory(key));

            // The queue must exist before the executor that uses it, so its back-reference is set
            // right after construction; the queue reads that executor when it logs.
            if (BuildConfig2.DEBUG_BOXED) {
                ((MPriorityBlockingQueue<Runnable>) queue).setExecutor(executor);
            }
        } else {
            LinkedBlockingQueue<Runnable> queue;
            if (BuildConfig2.DEBUG_BOXED) {
                queue = new MLinkedBlockingQueue<>(key);
            } else {
                queue = new LinkedBlockingQueue<>();
            }
            executor = new ThreadTrackingExecutor(maxThreadSize, maxThreadSize, mThreadTimeOutSecond,
                    TimeUnit.SECONDS, queue, new NamedThreadFactory(key));

            if (BuildConfig2.DEBUG_BOXED) {
                ((MLinkedBlockingQueue<Runnable>) queue).setExecutor(executor);
            }
        }
        // Idle core threads exit after the 30-second keep-alive, so an unused pool holds no
        // threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * <p>预先申请创建对应key的线程数量
     *
     * @param key           线程的key
     * @param maxThreadSize 最大线程个数
     */
    public static void preloadExecutor(final String key, int maxThreadSize) {
        // Creates a FIFO pool if the key has none; an existing pool of either kind keeps its size.
        ExecutorsManager.getInstance().obtainExecutor(key, maxThreadSize);
    }

    /** Same as preloadExecutor: the key's pool, made with maxThreadSize threads if it is new. */
    public static void createExecutor(final String key, int maxThreadSize) {
        preloadExecutor(key, maxThreadSize);
    }

    /** Same as preloadExecutor. */
    public static void registerExecutor(final String key, int maxThreadSize) {
        preloadExecutor(key, maxThreadSize);
    }

    /** Same as removeTasks: clears the key's queue and cancels its tracked tasks. */
    public static void cancel(final String key) {
        removeTasks(key);
    }

    /** Runs the task on the key's pool; a key without a pool gets a single-thread one. */
    public static Future execute(String key, Runnable runnable) {
        return submitSingleRunnable(key, runnable);
    }

    /**
     * <p>预先申请创建对应priority key的线程数量
     *
     * @param key           线程的key
     * @param maxThreadSize 最大线程个数
     */
    public static void preparePriorityExecutor(final String key, int maxThreadSize) {
        // Creates a priority pool only if the key is unused; a key that already holds a FIFO pool
        // keeps that pool.
        ExecutorsManager.getInstance().findOrCreateExecutor(key, maxThreadSize, true);
    }

    /**
     * <p>获取等待队列中还需要等待的任务数量，不包含正在执行的任务数量
     *
     * @param key
     * @return
     */
    public static int getQueueSize(String key) {
        return ExecutorsManager.getInstance().computeQueueSize(key);
    }

    /**
     * Returns the shared Handler on the executor_handler thread; work posted to it runs one item
     * at a time in posting order.
     */
    public static Handler getHandler() {
        return HANDLER;
    }

    /**
     * <p>根据key获取线程对象
     *
     * @param key
     * @return
     */
    public static ThreadPoolExecutor getExecutor(String key) {
        // Only looks up and never creates. An unknown key gives null; an empty or null key gives
        // the default pool, which getInstance has already built.
        if (TextUtils.isEmpty(key)) {
            return ExecutorsManager.getInstance().defaultExecutor;
        } else {
            return ExecutorsManager.getInstance().executorMap.get(key);
        }
    }

    /**
     * <p>适用于预加载
     * @param key
     * @param maxThreadSize
     * @return
     */
    private ThreadPoolExecutor obtainExecutor(final String key, int maxThreadSize) {
        return findOrCreateExecutor(key, maxThreadSize, false);
    }

    /**
     * The map lookup is lock-free, and the synchronized re-check keeps two callers from each
     * creating a pool for the same key. maxThreadSize and the priority flag matter only at
     * creation, and keep-alive is fixed at 30 seconds.
     */
    private ThreadPoolExecutor findOrCreateExecutor(final String key, int maxThreadSize, boolean isPriorityExecutor) {
        ThreadPoolExecutor executor = executorMap.get(key);
        if (executor == null) {
            synchronized (executorMap) {
                executor = executorMap.get(key);
                if (executor == null) {
                    executorMap.put(key,
                            createExecutor(key, maxThreadSize, 30, isPriorityExecutor));
                    executor = executorMap.get(key);
                }
            }
        }
        return executor;
    }

    /**
     * <p>单例获取
     *
     * @return
     */
    private static ExecutorsManager getInstance() {
        // Every call runs the lazy default-pool check, so callers never see a null defaultExecutor
        // after this returns.
        return INSTANCE.initDefaultExecutor();
    }

    /**
     * Returns -1 when the key has no pool in the map. The default pool is not in the map, so its
     * queue is never counted here.
     */
    private int computeQueueSize(final String key) {
        if (executorMap != null && executorMap.containsKey(key)) {
            ThreadPoolExecutor executor = executorMap.get(key);
            if (executor != null) {
                return executor.getQueue().size();
            }
        }
        return -1;
    }

    /**
     * <p>结束某个任务，注意需要判断是否是同一个任务
     *
     * @param key
     * @param runnable
     */
    protected static void addTask(String key, MonitoredTask runnable) {
        // Removes the task from the RunningTaskManager and stops ThreadBlockMonitor, reversing
        // startTask; stopMonitor takes no task id.
        ExecutorsManager.getInstance().taskManager.removeTask(key, runnable);
        ThreadBlockMonitor.stopMonitor();
    }

    /**
     * <p>添加一个任务
     *
     * @param key
     * @param runnable
     */
    protected static void startTask(String key, MonitoredTask runnable) {
        // Registers the task first. It then monitors the task when the key is empty or
        // CostTimeMonitor is enabled, and the task's cost limit is positive. Default-pool tasks
        // are monitored at 5000 whatever their own limit: a limit of 200 with an empty key
        // monitors at 5000, while key "io" with monitoring enabled monitors at 200.
        ExecutorsManager.getInstance().taskManager.addTask(key, runnable);
        if (TextUtils.isEmpty(key) || CostTimeMonitor.isEnabled()) {
            // 任务耗时监控
            if (runnable.getCostLimit() > 0) {
                long costLimit = TextUtils.isEmpty(key) ? 5000 : runnable.getCostLimit();
                ThreadBlockMonitor.startMonitor(runnable.hashCode(), costLimit, runnable.getTaskMessage());
            }
        }
    }

    protected static void runOnExecutorHandler(Runnable runnable) {
        // Runs the task inline when already on the handler thread and otherwise posts it to that
        // thread. Looper.myLooper() is null on threads without a looper, so they always post.
        if (Looper.myLooper() != null && Looper.myLooper() == HANDLER.getLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    /**
     * <p>设置某个key下线程池的大小，线程池不存在时先以单线程创建
     *
     * @param key
     * @param maxThreadSize
     */
    public static void setPoolSize(String key, int maxThreadSize) {
        // Creates a single-thread FIFO pool if the key has none, then resizes whichever pool
        // exists. Core may not exceed max, which sets the order: going 1 to 4 sets max 4, core 4,
        // max 4; going 4 to 2 lowers core before max, so max never drops below core.
        ThreadPoolExecutor executor = ExecutorsManager.getInstance().obtainExecutor(key, SINGLE_THREAD); // 默认最多一个线程执行
        if (maxThreadSize > executor.getMaximumPoolSize()) executor.setMaximumPoolSize(maxThreadSize); // core may not pass max
        executor.setCorePoolSize(maxThreadSize);
        executor.setMaximumPoolSize(maxThreadSize);
    }

    /**
     * <p>关闭线程池
     *
     * @param key
     */
    public static void shutDownExecutor(String key) {
        // 判断移除队列中是否有该关键字对应的线程池
        ThreadPoolExecutor executor = ExecutorsManager.getInstance().executorMap.remove(key);
        // Removed from the map before shutdown, so the next request for this key builds a fresh
        // pool. shutdownNow interrupts running tasks and discards queued ones.
        if (executor != null) {
            executor.shutdownNow();
            LogUtils.debug(TAG, "shutDown:" + key);
        }
    }

    /**
     * <p>获取指定线程池
     * <br>executor.submit
     *
     * @param key
     * @param maxThreadSize
     * @param runnable
     */
    public static Future submitRunnable(String key, int maxThreadSize, Runnable runnable) {
        // 如果key为空，则直接获取默认的线程池
        ThreadPoolExecutor executor = TextUtils.isEmpty(key) ? ExecutorsManager.getInstance().defaultExecutor : ExecutorsManager
                .getInstance().obtainExecutor(key, maxThreadSize);
        // An empty key uses the default pool and ignores maxThreadSize. Exceptions from lookup or
        // submit propagate, unlike in submitCallable.
        return executor.submit(runnable);
    }

    public static <T> Future<T> submitCallable(String key, int maxThreadSize, Callable<T> callable) {
        // Any exception, including one from pool creation or a rejected submit, is logged and
        // becomes a null return, so callers must check for null.
        try {
            ThreadPoolExecutor executor = TextUtils.isEmpty(key) ? ExecutorsManager.getInstance().defaultExecutor : ExecutorsManager
                    .getInstance().obtainExecutor(key, maxThreadSize);
            return executor.submit(callable);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * <p> 执行一个单一线程
     *
     * @param key
     * @param runnable
     * @see #submitRunnable
     */
    public static Future submitSingleRunnable(String key, Runnable runnable) {
        return submitRunnable(key, SINGLE_THREAD, runnable);
    }

    /**
     * <p>执行一个单一线程
     *
     * @param key
     * @param callable
     * @param <T>
     * @return
     */
    public static <T> Future<T> submitSingleCallable(String key, Callable<T> callable) {
        return submitCallable(key, SINGLE_THREAD, callable);
    }

    // 重写过的优先级队列，调试时在排队过多时打印日志
    private static class MPriorityBlockingQueue<E> extends PriorityBlockingQueue<E> {
        /**
         * Pool key, used only in the log text.
         */
        private final String key;
        private ThreadTrackingExecutor executor;
        /**
         * elapsedRealtime of the last log, 0 until the first one, which limits logging to once per
         * 20 seconds per queue.
         */
        private long lastPrintTime;

        public MPriorityBlockingQueue(String key) {
            this.key = key;
        }

        @Override
        public boolean offer(E e) {
            // Logs when 30 or more tasks are already waiting, before this one is added. The stack
            // shown belongs to the thread the back-referenced executor reports as executing.
            if (BuildConfig2.DEBUG_BOXED && size() >= DEFAULT_POOL_SIZE) {
                long now = SystemClock.elapsedRealtime();
                if (lastPrintTime == 0 || now - lastPrintTime >= 20 * 1000) {
                    lastPrintTime = now;
                    LogUtils.debug(TAG,
                            "priority queue wait queue size over threshold, " +
                                    "size: " + size() + ", key: " + key + ", stack:\n" +
                                    LogUtils.getStackTrace3(executor.getExecutingThread()));
                }
            }
            // The task is queued either way; logging never rejects it.
            return super.offer(e);
        }

        public void setExecutor(ThreadTrackingExecutor executor) {
            this.executor = executor;
        }
    }

    /**
     * FIFO counterpart of MPriorityBlockingQueue, with the same 30-task, 20-second logging rule.
     */
    private static class MLinkedBlockingQueue<E> extends LinkedBlockingQueue<E> {
        private final String key;
        private ThreadTrackingExecutor executor;
        private long lastPrintTime;

        public MLinkedBlockingQueue(String key) {
            this.key = key;
        }

        @Override
        public boolean offer(E e) {
            if (BuildConfig2.DEBUG_BOXED && size() >= DEFAULT_POOL_SIZE) {
                long now = SystemClock.elapsedRealtime();
                if (lastPrintTime == 0 || now - lastPrintTime >= 20 * 1000) {
                    lastPrintTime = now;
                    LogUtils.debug(TAG,
                            "normal queue wait queue size over threshold, " +
                                    "size: " + size() + ", key: " + key + ", stack:\n" +
                                    LogUtils.getStackTrace3(executor.getExecutingThread()));
                }
            }
            return super.offer(e);
        }

        public void setExecutor(ThreadTrackingExecutor executor) {
            this.executor = executor;
        }
    }

    // 重写过的线程名称类
    private static class NamedThreadFactory implements ThreadFactory {
        /**
         * Starts at 1, so each factory names its threads pool-<key>-thread-1, -2 and so on.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String poolName;

        NamedThreadFactory(String poolName) {
            this.poolName = poolName;
            // Uses the SecurityManager's thread group when one is installed, else the creating
            // thread's group.
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
        }

        @Override
        public Thread newThread(Runnable r) {
            int i = threadNumber.getAndIncrement();
            // Stack size 0 leaves the stack size to the platform.
            Thread t = new Thread(group, r, "pool-" + poolName + "-thread-" + i, 0);
            LogUtils.debug(TAG, "newThread:" + t.getName());
            // New threads inherit daemon status and priority from the creating thread, so both are
            // reset: every pool thread is non-daemon at NORM_PRIORITY.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }
}
