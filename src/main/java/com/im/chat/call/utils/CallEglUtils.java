package com.im.chat.call.utils;

import org.webrtc.EglBase;

/**
 * The one EGL context that the call's renderers and capturers share, made on first use.
 */
public class CallEglUtils {
    private static volatile EglBase eglBase;

    private static EglBase getEglBase() {
        if (eglBase == null) {
            synchronized (CallEglUtils.class) {
                if (eglBase == null)
                    eglBase = EglBase.create();
            }
        }
        return eglBase;
    }

    public static EglBase.Context getEglContext() {
        return getEglBase().getEglBaseContext();
    }

    public static EglBase.Context getEglBaseContext() {
        return getEglContext();
    }
}
