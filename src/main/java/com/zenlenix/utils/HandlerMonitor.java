/*
 * Watches a Looper for messages that run too long. A Printer installed as the looper's message
 * logger sees the dispatch and finish lines and posts start and cancel requests to a private
 * HandlerThread. If a message is still running after thresholdMillis, checkRunnable logs the
 * monitored thread's stack and re-posts itself every thresholdMillis until the finish line cancels
 * it. missedCount and the pending checks are touched only on the monitor thread, because
 * scheduleCheck and cancelCheck post their work rather than doing it directly. Call
 * startMonitoring to begin and stopMonitoring to end; once stopped, an instance cannot be started
 * again.
 */
package com.zenlenix.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Printer;

import androidx.annotation.NonNull;

public final class HandlerMonitor {
    private static final String TAG = "HandlerMonitor";
    private Looper looper;
    /**
     * 任务耗时阈值
     */
    private long thresholdMillis = 0;
    private int missedCount;
    /**
     * 代表该线程监控结束
     */
    private boolean isStopped;
    private HandlerThread thread;
    private Handler handler;
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            missedCount++;
            // Elapsed time is estimated as threshold times missed checks, e.g. with a 500 ms
            // threshold the third check logs 1500 ms.
            LogUtils.warn(TAG, "this task cost " + (thresholdMillis * missedCount) + " milliseconds.");
            StringBuilder sb = new StringBuilder();
            // Reads the stack of the monitored looper's thread, not this monitor thread, to show
            // what the slow message is doing.
            StackTraceElement[] stackTrace = looper.getThread().getStackTrace();

            for(StackTraceElement stackTraceElement : stackTrace) {
                sb.append(stackTraceElement.toString());
                sb.append('\n');
            }
            LogUtils.warn(HandlerMonitor.TAG, sb.toString());
            handler.postDelayed(this, thresholdMillis);
        }
    };

    public HandlerMonitor(@NonNull Looper looper, long thresholdMillis) {
        this.looper = looper;
        this.thresholdMillis = thresholdMillis;
        // The looper's hash in the thread name tells apart monitors of different loopers.
        this.thread = new HandlerThread("HandlerMonitor" + looper.hashCode());
        this.thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    private void cancelCheck() {
        // Removal is posted rather than done at once, so it runs after the matching schedule
        // request that was posted earlier on the same queue.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(checkRunnable);
            }
        });
    }

    private void scheduleCheck() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Resetting here makes each new message's reported cost start again from one
                // threshold.
                missedCount = 0;
                handler.postDelayed(checkRunnable, thresholdMillis);
            }
        });
    }

    public void startMonitoring() {
        if(this.isStopped) {
            return;
        }
        looper.setMessageLogging(new Printer() {
            private static final String DISPATCHING_PREFIX = ">>>>> Dispatching";
            private static final String FINISHED_PREFIX    = "<<<<< Finished";

            @Override
            public void println(String s) {
                if (s.startsWith(DISPATCHING_PREFIX)) {
                    scheduleCheck();
                }
                if (s.startsWith(FINISHED_PREFIX)) {
                    cancelCheck();
                }
            }
        });
    }

    /**
     * Ends the check thread and makes later startMonitoring calls return at once; the Printer
     * is removed from the looper.
     */
    public void stopMonitoring() {
        this.isStopped = true;
        looper.setMessageLogging(null);
        this.thread.quitSafely();
    }

}
