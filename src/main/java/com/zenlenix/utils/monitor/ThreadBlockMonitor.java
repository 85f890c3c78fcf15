/*
 * Detects a thread staying too long in a code section. startMonitor, called on that thread, stores
 * a BlockCheckTask for the thread and posts it to the shared monitor handler. If stopMonitor on
 * the same thread does not cancel it within intervalMs, the task logs the thread's stack and
 * reposts itself every interval. The concurrent map keeps at most one active task per thread; a
 * newer start replaces the older one, which stops at its next run. An uncaught exception on the
 * thread cancels its task as well.
 */
package com.zenlenix.utils.monitor;

import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 线程卡顿(block)监控
 */
public class ThreadBlockMonitor extends CostTimeMonitor {

    private static final Map<Thread, BlockCheckTask> activeTasks = new ConcurrentHashMap<>();


    private static void onUncaughtException(Thread currThread, Thread targetThread, Throwable e) {
        cancelTask(targetThread);
        LogUtils.error(TAG, (currThread.getName() + " uncaughtException:" + (e == null ? "null" : e.getMessage())));
    }

    public static void startMonitor(long taskName, long intervalMs, String desc) {
        if (!isDebugMode()) {//非debug模式不开启监控
            return;
        }
        final Thread currThread = Thread.currentThread();
        // Replaces any uncaught exception handler the thread already had; the log names the thread
        // captured here.
        currThread.setUncaughtExceptionHandler((thread, throwable) -> onUncaughtException(currThread, thread, throwable));
        BlockCheckTask task = new BlockCheckTask(taskName, intervalMs, desc, currThread);

        // Any earlier task for this thread is displaced; when it runs, it finds itself no longer
        // active and stops.
        activeTasks.put(currThread, task);

        getHandler().postDelayed(task, intervalMs);
    }

    public static void stopMonitor() {
        if (!isDebugMode()) { //非debug模式不开启监控
            return;
        }
        final Thread currThread = Thread.currentThread();
        cancelTask(currThread);
    }

    private static void cancelTask(Thread targetThread) {
        final BlockCheckTask task = activeTasks.remove(targetThread);
        if (task != null) {
            // Setting finished makes a run that is already queued return at once, and
            // removeCallbacks drops the pending post.
            task.finish(true);
            getHandler().removeCallbacks(task);
        }
    }

    private static class BlockCheckTask implements Runnable {

        long taskName;
        long intervalMs;
        String extraMessage;
        /**
         * Starts at 1 so the first report covers one interval.
         */
        int count = 1;
        Thread thread;
        long startTime;
        boolean finished;

        public BlockCheckTask(long taskName, long intervalMs, String extraMessage, Thread thread) {
            this.taskName = taskName;
            this.intervalMs = intervalMs;
            this.extraMessage = extraMessage;
            this.thread = thread;
            startTime = System.currentTimeMillis();
        }

        /**
         * Logs only when verbose is set and the section took at least minCostMs, showing the first
         * line of the message that contains "com.im.".
         */
        private void finish(boolean finished) {
            this.finished = finished;
            if (verbose) {
                long costTimeMs = System.currentTimeMillis() - startTime;
                if (costTimeMs < minCostMs) return;
                LogUtils.debug(TAG, thread.getName() + " " + taskName
                        + " finish\n"+extractAppLine(extraMessage)+" cost time:" + costTimeMs);
            }
        }

        @Override
        public void run() {
            // Each early return ends the chain, because nothing is reposted: the thread has died,
            // the task has finished, or the task is no longer the thread's active one.
            if (thread.getState() == Thread.State.TERMINATED) return;
            if (finished) return;
            if (activeTasks.get(thread) == null ||
                    activeTasks.get(thread) != this) {
                return;
            }
            final StringBuilder builder = new StringBuilder();
            // The reported time grows with count; with intervalMs 500, successive runs report 500,
            // 1000, 1500 milliseconds.
            builder.append(thread.getName()).append(" ").append(taskName).append(" task cost ").append((intervalMs * count)).append(" milliseconds.");
            if (!TextUtils.isEmpty(extraMessage)) {
                builder.append("\n").append(extraMessage);
            }
            LogUtils.warn(TAG, builder
                            .append("****************************** block point ***********************************")
                            .append('\n')
                            .append(formatStackTrace(thread))
                            .toString()
            );

            count++;
            getHandler().postDelayed(this, intervalMs);
        }
    }

}
