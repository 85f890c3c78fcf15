/*
 * Wraps android.os.Trace so that trace sections and async slices are recorded only in debug
 * builds; every method returns at once in release builds, and methods that take a name also return
 * when it is empty. On API 29 and above, when Trace reports it is disabled, hidden Trace methods
 * are called by reflection with a fixed first argument of 8. Any reflection failure is logged as a
 * warning and ignored, so tracing never throws. beginTrace and endTrace must be called in matched
 * pairs, and each async end must repeat the name and cookie used by its begin.
 */
package com.im.common.util;

import android.os.Build;
import android.os.Trace;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.im.BuildConfig;

import java.lang.reflect.Method;

public class TraceUtils {
    private static final String TAG = "k";

    public static void endAsyncTrace(final String name, final int cookie) {
        if (!BuildConfig.DEBUG) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            // The method is looked up on every call; it is static, so the Trace.class receiver
            // passed to invoke is ignored.
            Method traceEndMethod = Trace.class.getDeclaredMethod("asyncTraceEnd", long.class, String.class, int.class);
            traceEndMethod.setAccessible(true);
            traceEndMethod.invoke(Trace.class, 8, name, cookie);
        } catch (Exception e) {
            LogUtils.warn(TAG, "asyncTraceEnd reflect warning just ignore this, msg: " + e.getMessage());
        }
    }

    public static void beginAsyncTrace(final String name, final int cookie) {
        if (!BuildConfig.DEBUG) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            // The same name and cookie must later reach endAsyncTrace for the slice to close.
            Method traceBeginMethod = Trace.class.getDeclaredMethod("asyncTraceBegin", long.class, String.class, int.class);
            traceBeginMethod.setAccessible(true);
            traceBeginMethod.invoke(Trace.class, 8, name, cookie);
        } catch (Exception e) {
            LogUtils.warn(TAG, "asyncTraceStart reflect warning just ignore this, msg: " + e.getMessage());
        }
    }

    public static void endTrace() {
        if (!BuildConfig.DEBUG) {
            return;
        }
        // The branch mirrors beginTrace: endSection when tracing is enabled, otherwise the
        // reflective traceEnd, so begin and end stay on the same path if isEnabled does not change
        // between them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Q 29
            if (Trace.isEnabled()) {
                Trace.endSection();
            } else {
                try {
                    Method traceEndMethodBase = Trace.class.getMethod("traceEnd", long.class);
                    traceEndMethodBase.setAccessible(true);
                    traceEndMethodBase.invoke(Trace.class, 8);
                } catch (Exception e) {
                    LogUtils.warn(TAG, "end reflect warning just ignore this, msg: " + e.getMessage());
                }
            }
        } else {
            Trace.endSection();
        }
    }

    public static void beginTrace(@NonNull final String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (!BuildConfig.DEBUG) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Q 29
            // Tries to turn on app tracing first, then re-checks isEnabled, because that call can
            // change which branch below is taken.
            if (!Trace.isEnabled()) {
                try {
                    Method setAppTracingAllowedMethod = Trace.class.getMethod("setAppTracingAllowed", boolean.class);
                    setAppTracingAllowedMethod.setAccessible(true);
                    setAppTracingAllowedMethod.invoke(Trace.class, true);
                } catch (Exception e) {
                    LogUtils.warn(TAG, "start 1 reflect warning just ignore this, msg: " + e.getMessage());
                }
            }
            if (Trace.isEnabled()) {
                Trace.beginSection(name);
            } else {
                // Used when tracing is still disabled after the attempt above; endTrace then
                // closes it through traceEnd.
                try {
                    Method traceBeginMethod = Trace.class.getMethod("traceBegin", long.class, String.class);
                    traceBeginMethod.setAccessible(true);
                    traceBeginMethod.invoke(Trace.class, 8, name);
                } catch (Exception e) {
                    LogUtils.warn(TAG, "start 2 reflect warning just ignore this, msg: " + e.getMessage());
                }
            }
        } else {
            Trace.beginSection(name);
        }
    }
}
