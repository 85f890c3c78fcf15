package com.lorrotor.immersion;

import android.os.Build;

/** Which maker's system the device runs. */
public class OSUtils {
    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER) || "samsung".equalsIgnoreCase(Build.BRAND);
    }
}
