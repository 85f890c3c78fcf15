/*
 * Shared base for the monitors. It lazily starts one background HandlerThread whose Handler every
 * subclass posts its delayed checks to. It also supplies stack-trace formatting and gates
 * monitoring on the enabled flag together with a debug build or the application's log switch.
 */
package com.zenlenix.utils.monitor;

import android.os.Handler;
import android.os.HandlerThread;

import com.zenlenix.BaseApplication;

import com.zenlenix.BuildConfig2;

/**
 * 耗时监控
 */
public class CostTimeMonitor {
    protected static final String TAG = "CostTimeMonitor";

    private static HandlerThread handlerThread;
    private static volatile Handler handler;

    /**
     * Double-checked locking on a volatile field, so the monitor thread is started at most once
     * even when two threads call at the same time.
     */
    protected static Handler getHandler() {
        if (handler == null) {
            synchronized (CostTimeMonitor.class) {
                if (handler == null) {
                    handlerThread = new HandlerThread("HandlerMonitor");
                    handlerThread.start();
                    handler = new Handler(handlerThread.getLooper());
                }
            }
        }
        return handler;
    }

    protected static boolean verbose;

    /**
     * Used by ThreadBlockMonitor's verbose path: finished sections shorter than this are not
     * logged.
     */
    protected static long minCostMs = 10;


    public static String formatStackTrace(Thread thread) {
        StackTraceElement[] stackTrace = thread.getStackTrace();
        StringBuilder builder = new StringBuilder();
        for (StackTraceElement element : stackTrace) {
            builder.append(element.toString()).append("\n");
        }
        return builder.toString();
    }

    /**
     * Returns the first line containing "com.im."; a stack with no such line is returned whole.
     */
    protected static String extractAppLine(String stack){
        String[] lines = stack.split("\n");
        for (String line : lines) {
            if(line.contains("com.im.")){
                return line;
            }
        }
        return stack;
    }

    public static boolean isEnabled() {
        // Requires both the static flag, which defaults to true, and isDebugMode.
        return enabled && isDebugMode();
    }

    private static boolean enabled = true;

    public static boolean isDebugMode() {
        return BuildConfig2.DEBUG || BaseApplication.sLogEnabled;
    }

    public static final long SHORT_TIMEOUT_MS = 5000;
    public static final long LONG_TIMEOUT_MS = 60000;
}
