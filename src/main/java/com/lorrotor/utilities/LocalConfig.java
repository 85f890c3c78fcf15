/*
 * Caches the device's 24-hour clock setting once at class load, so the application context must
 * already be set.
 */
package com.lorrotor.utilities;

import android.text.format.DateFormat;

import androidx.annotation.RestrictTo;

import com.lorrotor.ApplicationLoader;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class LocalConfig {
    public static boolean is24HourFormat = DateFormat.is24HourFormat(ApplicationLoader.applicationContext);
}
