/*
 * Measures how long each message on one Looper takes by installing a Printer, which the Looper
 * calls before and after it dispatches each message. At dispatch start it schedules monitorTask on
 * the shared monitor thread. If the message is still running after intervalMs, the task logs the
 * looper thread's stack and reposts itself, so a long message is logged once per interval. At
 * dispatch end it cancels the task and, when logging is on, logs messages slower than thresholdMs.
 * Once stopped, a monitor cannot be started again.
 */
package com.zenlenix.utils.monitor;

import android.os.Looper;
import android.util.Printer;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;

/**
 * 监听调度分发过程，并统计耗时
 */
public final class LooperMonitor extends CostTimeMonitor {


    private Looper looper;
    private long intervalMs;
    private boolean logEnabled;
    private long thresholdMs;
    private boolean stopped;
    private int count;
    private long dispatchStartTime;

    private Runnable monitorTask = new Runnable() {
        @Override
        public void run() {
            int current;
            synchronized (LooperMonitor.this) {
                // Locked because the monitor thread increments the count while the looper thread
                // resets it; with intervalMs 100, the third run reports 300 milliseconds.
                current = ++count;
            }
            LogUtils.warn(TAG, looper.getThread().getName() + " task cost " + (intervalMs * current) + " milliseconds.\n" + formatStackTrace(looper.getThread()));
            // Only stops reposting. stopMonitoring also removes the Printer.
            if (!stopped) {
                getHandler().postDelayed(this, intervalMs);
            }
        }
    };

    /**
     * @param intervalMs 耗时超过此时长，检查栈信息
     */
    public LooperMonitor(@NonNull Looper looper, long intervalMs) {
        this.looper = looper;
        this.intervalMs = intervalMs;
    }

    public LooperMonitor setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    /**
     * @param thresholdMs 耗时超过此时长，打印出耗时日志
     */
    public LooperMonitor setThresholdMs(long thresholdMs) {
        this.thresholdMs = thresholdMs;
        return this;
    }

    public void startMonitoring() {
        // stopped is never reset, so a monitor that has been stopped stays off. Installing the
        // Printer replaces any Printer already set on the looper.
        if (stopped) return;
        looper.setMessageLogging(new Printer() {
            private static final String DISPATCHING = ">>>>> Dispatching";
            private static final String FINISHED = "<<<<< Finished";

            @Override
            public void println(String x) {
                // The Looper's logging lines for each message begin with these two prefixes.
                if (x.startsWith(DISPATCHING)) {
                    onDispatchStart();
                }
                if (x.startsWith(FINISHED)) {
                    onDispatchFinished(x);
                }
            }
        });
    }

    public void stopMonitoring() {
        stopped = true;
        looper.setMessageLogging(null);
        getHandler().removeCallbacks(monitorTask);
    }

    private void onDispatchStart() {
        synchronized (this) {
            count = 0;
        }
        dispatchStartTime = System.currentTimeMillis();
        // Cancelling before posting keeps at most one pending check for the current message.
        getHandler().removeCallbacks(monitorTask);
        getHandler().postDelayed(monitorTask, intervalMs);
    }

    private void onDispatchFinished(String x) {
        getHandler().removeCallbacks(monitorTask);
        if (!logEnabled) return;
        // dispatchStartTime is written and read on the looper thread. thresholdMs defaults to 0,
        // so any positive cost is logged once logging is enabled.
        long dispatchCostMs = System.currentTimeMillis() - dispatchStartTime;
        if (dispatchCostMs > thresholdMs) {
            LogUtils.warn(TAG, looper.getThread().getName() + " thread" + x + " cost time:" + dispatchCostMs);
        }
    }
}
