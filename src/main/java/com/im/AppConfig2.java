package com.im;

import android.os.Build;

/**
 * Build switches of the app shell. skipMainLooper leaves out MyApplication's crash-tolerant main
 * loop on hosts that drive the main looper themselves: Robolectric, which reports itself in the
 * build fingerprint.
 */
public final class AppConfig2 {
    public static final boolean DEBUG = app.config.AppConfig2.isDebug;
    public static boolean skipMainLooper = "robolectric".equals(Build.FINGERPRINT);
}
