package com.im.common.util;

import com.zenlenix.utils.LogUtils;

/**
 * Records account events in the local log.
 */
public class EventLogger {

    public static void log(String event, String userId, String detail) {
        LogUtils.error("EventLogger", event + " uid=" + userId + " " + detail);
    }
}
