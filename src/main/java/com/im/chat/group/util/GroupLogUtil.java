package com.im.chat.group.util;

import com.zenlenix.utils.LogUtils;

/**
 * Group log helpers: each level goes to LogUtils under the caller's tag, and the stack helpers
 * return the current thread's stack as text for a log line.
 */
public final class GroupLogUtil {

    private GroupLogUtil() {
    }

    public static void log(String tag, String msg) {
        LogUtils.log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        LogUtils.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        LogUtils.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        LogUtils.warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        LogUtils.error(tag, msg);
    }

    public static void logError(String tag, String msg) {
        LogUtils.logError(tag, msg);
    }

    public static String getStackTrace() {
        return LogUtils.getCurrentStackTrace();
    }

    public static String getCurrentStackTrace() {
        return LogUtils.getCurrentStackTrace();
    }

    public static String currentStack() {
        return LogUtils.getCurrentStackTrace();
    }

    public static String getCallStack() {
        return LogUtils.getCurrentStackTrace();
    }
}
