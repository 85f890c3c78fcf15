package com.zenlenix.utils;

import android.os.Handler;

/** The main thread's handler under the name some callers use: MsgCenter's listeners update the chat's views. */
public class HandlerUtils {
    public static Handler getHandler() {
        return ApplicationUtil.getMainHandler();
    }
}
