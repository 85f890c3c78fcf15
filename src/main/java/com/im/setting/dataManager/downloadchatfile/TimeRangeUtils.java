package com.im.setting.dataManager.downloadchatfile;

public class TimeRangeUtils {
    /**
     * Long field, so the multiplications below run in long. 365 days is 31,536,000,000 ms, which
     * is beyond int range.
     */
    private static long oneDayMillis = 24 * 60 * 60 * 1000; //1 day = 86400000ms

    // 获取截止时间（根据选择的时间范围）
    /**
     * @param currentTime time now
     * @param selectedRange 0-Last day, 1-Last 7 days, 2-Last 30 days, 3-Last year
     * @return cutoff time
     */
    public static long getCutoffTime(long currentTime, int selectedRange) {
        // An unknown range leaves the cutoff at 0. Example: now 1,000,000,000,000 with range 1
        // gives 1,000,000,000,000 − 604,800,000 = 999,395,200,000.
        long cutoffTime = 0;
        switch (selectedRange) {
            case 0: // Last day
                cutoffTime = currentTime - oneDayMillis;
                break;
            case 1: // Last 7 days
                cutoffTime = currentTime - (7 * oneDayMillis);
                break;
            case 2: // Last 30 days
                cutoffTime = currentTime - (30 * oneDayMillis);
                break;
            case 3: // Last year
                cutoffTime = currentTime - (365 * oneDayMillis);
                break;
        }
        return cutoffTime;
    }
}
