/*
 * Shared static toolkit of random sources, MD5 hex digests, thread checks, debug-only assertions,
 * logging through FileLog under one tag, nanosecond timing, and two dispatch queues plus a
 * main-thread Handler. The exchange overloads tie these together. Work is posted to the stage
 * queue, and when it finishes, the follow-up runnable or the result is posted to the main thread,
 * so the UI step always runs after the background step.
 */
package com.lorrotor.utilities;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.lorrotor.BuildConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public final class Utilities {
    public static SecureRandom random = new SecureRandom();
    /**
     * Fast generator seeded once from the secure one, so each process gets a different sequence.
     */
    public static Random fastRandom = new Xoroshiro128PlusRandom(random.nextLong());

    private final static String TAG = "VSU";
    /**
     * Converts nanoseconds from getLogTime to milliseconds: 2,500,000 ns times 1e-6 gives 2.5 ms.
     */
    private final static double MILLIS_MULTIPLIER = 1 / Math.pow(10, 6);

    private final static DispatchQueue stage = new DispatchQueue("vsu.stage");
    private final static DispatchQueue global = new DispatchQueue("vsu.global");
    private final static Handler ui = new Handler(Looper.getMainLooper());

    public static String MD5(String string) {
        if (string == null) {
            return null;
        }
        return MD5(getStringBytes(string));
    }

    public static String MD5(final byte[] string) {
        // Null or empty input yields null rather than the digest of no bytes. MD5(String) reaches
        // this for an empty string or one whose encoding failed.
        if (string == null || string.length <= 0) {
            return null;
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(string);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Masking gives 0..255, OR-ing 0x100 forces three hex digits, and substring keeps
                // the last two. So byte 0x0A becomes 10a, then 0a, keeping the leading zero.
                builder.append(Integer.toHexString((0x000000FF & digest[i]) | 0x00000100).substring(1, 3));
            }
            return builder.toString();
        } catch (final NoSuchAlgorithmException exception) {
            e(exception);
            return null;
        }
    }

    public static void assertBackgroundThread() {
        if (!isOnBackgroundThread()) {
            throw new IllegalArgumentException("You must call this method on a background thread");
        }
    }

    public static void assertMainThread() {
        if (!isOnMainThread()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
    }

    public static void checkArgument(boolean condition, @NonNull String text) {
        // Only debug builds throw; release builds ignore a false condition.
        if (!condition && BuildConfig.myAppDebug) {
            throw new IllegalArgumentException(text);
        }
    }

    public static void checkTime(final long startTime, long maxTime, final String text) {
        // Debug builds only; the message ends with the start timestamp in nanoseconds.
        if (BuildConfig.myAppDebug && getElapsedMillis(startTime) >= maxTime) {
            throw new RuntimeException(text + startTime);
        }
    }

    public static void cleanupLogs() {
        FileLog.cleanupLogs();
    }

    public static void clearLogs() {
        FileLog.cleanupLogs();
    }

    public static void d(@NonNull Object... text) {
        FileLog.d(TAG, StringUtils.joinWith(" ", text));
    }

    public static void e(Throwable e) {
        e("show throwable", e);
    }

    public static void elapsedMillisError(long startTime, long maxMillis) {
        if (((getLogTime() - startTime) * MILLIS_MULTIPLIER) > maxMillis) {
            // When the elapsed time exceeds maxMillis, logs a stack trace of the current call site
            // without throwing.
            Log.e(TAG, Log.getStackTraceString(new Throwable()));
        }
    }

    public static void exchange(@NonNull final Runnable runnable, @NonNull final Runnable ui) {
        exchange(runnable, ui, 0, 0);
    }

    public static double getElapsedMillis(final long startTime) {
        return ((double) (getLogTime() - startTime)) * MILLIS_MULTIPLIER;
    }

    public static <T> T getLastSnapshot(@NonNull Collection<T> collection) {
        List<T> snapshot = getSnapshot(collection);
        if (snapshot.isEmpty()) {
            return null;
        }

        return snapshot.get(snapshot.size() - 1);
    }

    public static long getLogTime() {
        return SystemClock.elapsedRealtimeNanos();
    }

    @NonNull
    public static <T> List<T> getSnapshot(@NonNull Collection<T> collection) {
        List<T> snapshot = new ArrayList<>(collection.size());
        // Copies into a new list and skips nulls, so callers can index it without null checks.
        // getLastSnapshot therefore returns null only when the collection has no non-null element.
        for (T t : collection) {
            if (null == t) {
                continue;
            }
            snapshot.add(t);
        }
        return snapshot;
    }

    public static byte[] getStringBytes(String text) {
        try {
            // On encoding failure returns an empty array, which MD5 then turns into null.
            return text.getBytes("UTF-8");
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static DispatchQueue global() {
        return global;
    }

    public static void i(@NonNull Object... text) {
        FileLog.i(TAG, StringUtils.joinWith(" ", text));
    }

    public static boolean isOnBackgroundThread() {
        // Any thread other than main counts, including the stage and global queue threads and
        // threads without a Looper.
        return !isOnMainThread();
    }

    public static boolean isOnGlobalThread() {
        return Looper.myLooper() == global.getLooper();
    }

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isOnStageThread() {
        return Looper.myLooper() == stage.getLooper();
    }

    public static void logTime(final long startTime, Object... text) {
        // Logged at error level through the varargs e, which joins the text, the label, the
        // elapsed milliseconds and the unit with spaces.
        e(StringUtils.joinWith(" ", text), ": time consuming = ", getElapsedMillis(startTime), "ms");
    }

    public static DispatchQueue stage() {
        return stage;
    }

    public static Handler ui() {
        return ui;
    }

    public static void w(@NonNull Object... text) {
        FileLog.w(TAG, StringUtils.joinWith(" ", text));
    }

    public static void e(@NonNull Object... text) {
        FileLog.e(TAG, StringUtils.joinWith(" ", text));
    }

    public static void exchange(@NonNull final Runnable runnable,
                                @NonNull final Runnable ui,
                                final int delay, final int uiDelay) {
        // The UI runnable is posted only after runnable returns on the stage queue, so uiDelay
        // counts from that moment, not from this call.
        stage.post(() -> {
            runnable.run();
            Utilities.ui.postDelayed(ui, uiDelay);
        }, delay);
    }

    public static void e(String text, Throwable err) {
        FileLog.e(TAG, text, err);
    }

    public interface Function<R> {
        @Nullable
        R invoke();
    }

    public static <R> void exchange(@NonNull final Function<R> runnable, @NonNull final Consumer<R> ui) {
        exchange(runnable, ui, 0, 0);
    }

    public static <R> void exchange(@NonNull final Function<R> runnable,
                                    @NonNull final Consumer<R> ui,
                                    final int delay, final int uiDelay) {
        stage.post(() -> {
            R result = runnable.invoke();
            // The result, possibly null, is captured and handed to the consumer on the main
            // thread.
            Utilities.ui().postDelayed(() -> ui.accept(result), uiDelay);
        }, delay);
    }

    public static int clamp(int min, int value, int max) {
        return Math.max(Math.min(min, value), max);
    }

    public static float clamp(float min, float value, float max) {
        if (Float.isNaN(min)) {
            return max;
        } else if (Float.isInfinite(min)) {
            return value;
        }

        return Math.max(Math.min(min, value), max);
    }
}
