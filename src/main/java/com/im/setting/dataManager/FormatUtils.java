/*
 * Formats sizes for display and splits a duration in seconds into hours and minutes.
 */
package com.im.setting.dataManager;

import com.im.chat.chatwindow.base.Pair2;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FormatUtils {

    /**
     * Takes a size already in KB. Values below 1024 print as the float itself, such as 512.0 KB,
     * while 2048 becomes 2.0 MB and larger values are shown in GB.
     */
    public static String formatSizeFloat(float size) {
        NumberFormat format = new DecimalFormat("#.0");
        if (size < 1024) {
            return size + " KB";
        } else if (size >= 1024 && size < 1024 * 1024) {
            return format.format(size / 1024.0) + " MB";
        } else {
            return format.format(size / (1024.0 * 1024.0)) + " GB";
        }
    }

    /**
     * Takes bytes: 1536 gives 1.5 KB, and sizes from 1024^3 upward show two decimals in GB.
     */
    public static String formatSize(long size) {
        NumberFormat format = new DecimalFormat("#.0");
        if (size < 1024) {
            return size + " B";
        } else if (size >= 1024 && size < 1024 * 1024) {
            return format.format(size / 1024.0) + " KB";
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024.0)) + " MB";
        } else {
            return new DecimalFormat("#.00").format(size / (1024.0 * 1024.0 * 1024.0)) + " GB";
        }
    }

    /**
     * Returns (hours, minutes), with 1 to 59 seconds rounded up to one minute. For example, 3725
     * seconds gives 62 minutes, so the result is (1, 2).
     */
    public static Pair2<Integer, Integer> splitDuration(int duration) {
        Pair2<Integer, Integer> res = new Pair2<>();
        int minutes = duration / 60;
        if (duration > 0 && duration < 60) {
            minutes = 1;
        }
        if (minutes >= 60) {
            int hours = minutes / 60;
            minutes = minutes % 60;
            res.first = hours;
            res.second = minutes;
        } else {
            res.first = 0;
            res.second = minutes;
        }

        return res;
    }
}
