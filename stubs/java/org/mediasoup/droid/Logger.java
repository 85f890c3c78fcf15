/*
 * Stand-in for the mediasoup client library (org.mediasoup.droid; native, needs a device and a media
 * server). Only the members that the call code uses.
 */
package org.mediasoup.droid;

import android.util.Log;

public class Logger {
    public enum LogLevel {
        LOG_NONE, LOG_ERROR, LOG_WARN, LOG_DEBUG, LOG_TRACE
    }

    public interface LogHandlerInterface {
        void OnLog(LogLevel logLevel, String tag, String message);
    }

    private static volatile LogLevel level = LogLevel.LOG_NONE;
    private static volatile LogHandlerInterface handler;

    public static void setLogLevel(LogLevel logLevel) {
        level = logLevel;
    }

    public static void setHandler(LogHandlerInterface logHandler) {
        handler = logHandler;
    }

    static void log(LogLevel logLevel, String tag, String message) {
        if (logLevel.ordinal() > level.ordinal() || logLevel == LogLevel.LOG_NONE)
            return;
        LogHandlerInterface h = handler;
        if (h != null)
            h.OnLog(logLevel, tag, message);
        else
            Log.d(tag, message);
    }
}
