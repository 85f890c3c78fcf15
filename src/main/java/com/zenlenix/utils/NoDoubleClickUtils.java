/*
 * Debounces clicks using one shared static timestamp, lastClickTime, together with the last click
 * id and tag, so every method affects the others' results. The plain and id-based checks test and
 * record in one synchronized call. isDoubleClickTag only tests and relies on recordClick to stamp
 * the time.
 */
package com.zenlenix.utils;

import android.text.TextUtils;

public class NoDoubleClickUtils {

    private static final String TAG = "NoDoubleClickUtils";
    public static final int THRESHOLD_MS = 500;
    private static long lastClickTime;
    private static int lastClickId;
    private static String lastClickTag = "";

    public static void resetClickTime() {
        lastClickTime = 0;
    }

    public static synchronized boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        LogUtils.error("devuser", "currentTime " + currentTime + " lasttime " + lastClickTime);
        // Counts as a double click only when 1 to 500 ms have passed; e.g. last 1000 and now 1400
        // gives true, while an identical timestamp gives false.
        boolean b = (currentTime - lastClickTime <= THRESHOLD_MS) && (currentTime - lastClickTime > 0);
        lastClickTime = currentTime;
        return b;
    }

    public static boolean isFastDoubleClick() {
        return isDoubleClick();
    }

    public static synchronized boolean isDoubleClickId(int id) {
        long currentTime = System.currentTimeMillis();

        boolean ret = lastClickId == id && (currentTime - lastClickTime <= THRESHOLD_MS) &&
                (currentTime - lastClickTime > 0);

        lastClickId = id;
        lastClickTime = currentTime;

        if (ret) {
            LogUtils.debug(TAG, "isDoubleClick:true");
        }

        return ret;
    }

    public static synchronized boolean isDoubleClickIdWithin(int id, long within) {
        long currentTime = System.currentTimeMillis();

        boolean ret = lastClickId == id && (currentTime - lastClickTime <= within) &&
                (currentTime - lastClickTime > 0);

        lastClickId = id;
        lastClickTime = currentTime;

        if (ret) {
            LogUtils.debug(TAG, "isDoubleClick:true");
        }

        return ret;
    }

    /**
     * A different tag resets the timestamp to 0, so the check fails. The time is not updated here,
     * so without recordClick the same tag keeps comparing against the old stamp. The bound is
     * strict, unlike the other checks.
     */
    public static synchronized boolean isDoubleClickTag(String tag, long within) {
        if (!TextUtils.equals(tag, lastClickTag)) {
            lastClickTime = 0;
        }

        boolean ret = System.currentTimeMillis() - lastClickTime < within;

        lastClickTag = tag;

        if (ret) {
            LogUtils.debug(TAG, "isDoubleClick:true");
        }

        return ret;
    }

    public static synchronized void clearClickTime() {
        lastClickTime = 0;
    }

    public static synchronized void recordClick(String tag) {
        lastClickTag = tag;
        lastClickTime = System.currentTimeMillis();
    }

}
