/*
 * Logs the time elapsed for named sections, measured from start times kept in a static map.
 */
package com.zenlenix.utils.monitor;

import com.zenlenix.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import com.zenlenix.BuildConfig2;

/**
 * 区间耗时统计
 */
public class SectionCostMonitor extends CostTimeMonitor {
    private static final Map<String, Long> startTimes = new HashMap<>();

    public static void logCost(String section, String des) {
        logCostAndEnd(section, des, false);
    }

    public static void logCostAndEnd(String section, String des, boolean endOp) {
        Map<String, Long> ms = startTimes;
        Long time = ms.get(section);
        // With no start recorded, or a non-positive one, the current time becomes the start, so
        // the first call logs cost 0 and later calls measure from it.
        if (time == null || time <= 0) {
            time = System.currentTimeMillis();
            ms.put(section, time);
        }
        if (endOp) {
            // Removing the start makes the next call for this section begin timing again.
            ms.remove(section);
        }
        LogUtils.debug(TAG, section + " " + des + " cost:" + (System.currentTimeMillis() - time));
    }

    public static void startTiming(String section) {
        // Outside debug builds no start is stored, so logCost starts timing at its own first call.
        if (!BuildConfig2.DEBUG) return;
        startTimes.put(section, System.currentTimeMillis());
    }
}
