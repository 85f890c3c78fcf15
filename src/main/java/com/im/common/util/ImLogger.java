package com.im.common.util;

import com.zenlenix.utils.LogUtils;

/**
 * Message-loading traces in the local log; reported ones are logged as errors.
 */
public class ImLogger {

    private static final String TAG = "ImLogger";

    public static void log(String message, boolean report) {
        if (report) {
            report(message, true);
        } else {
            LogUtils.debug(TAG, message);
        }
    }

    public static void report(String message, boolean immediately) {
        LogUtils.error(TAG, message);
    }
}
