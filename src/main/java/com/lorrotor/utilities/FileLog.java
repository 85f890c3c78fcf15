/*
 * Forwards each log level to the matching LogUtils call, with tag and message unchanged, and
 * cleanupLogs deletes the file that LogUtils reports.
 */
package com.lorrotor.utilities;

import com.zenlenix.utils.LogUtils;

import java.io.File;

/** The UI library's log: it writes through the app's log, whose file cleanupLogs deletes. */
public class FileLog {

    public static void d(String tag, String message) {
        LogUtils.debug(tag, message);
    }

    public static void i(String tag, String message) {
        LogUtils.info(tag, message);
    }

    public static void w(String tag, String message) {
        LogUtils.warn(tag, message);
    }

    public static void e(String tag, String message) {
        LogUtils.error(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        LogUtils.errorWithThrowable(tag, message, error);
    }

    public static void cleanupLogs() {
        File file = LogUtils.getLogFile();
        if (file != null) {
            // Skipped when LogUtils has no file; the result of delete is ignored, so a failed
            // delete goes unnoticed.
            file.delete();
        }
    }
}
