/*
 * Turns durations and past timestamps into localized strings; the relative form compares a
 * timestamp with the TCP client's server time and picks minutes, hours, yesterday's clock time, a
 * date this year or a full timestamp, first match wins.
 */
package com.im.setting.utils;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.network.tcp.TcpClient;
import com.im.main.CurrentUser;
import com.lorrotor.utilities.LocalConfig;

import app.util.CooldownFormatter;

public class TimeFormatUtils {

    private final static long minuteMillis = 60*1000;
    private final static long hourMillis = 60*60*1000;
    public final static long weekMillis = 7*24*60*60*1000;

    public static String formatDuration(long duration) {
        // Zero or negative durations show the unknown-time string.
        if (duration <= 0) {
            return ApplicationUtil.getResString(R.string.time_unknown);
        }
        return CooldownFormatter.formatTimestamp(3, 3, duration);
    }

    /**
     * 用户登录时间
     */
    public static String formatRelativeTime(Long time){
        // time is a boxed Long, so null throws on unboxing; zero or negative shows unknown.
        if(time <= 0){
            return ApplicationUtil.getResString(R.string.time_unknown);
        }

        long nowTime = TcpClient.getInstance(CurrentUser.getUserId()).getServerTime();
        long timeDiff = nowTime - time;
        // A 150,000 ms gap gives 2 minutes; a time ahead of the server clamps to 0.
        int minute = Math.max(0, (int) (timeDiff / minuteMillis)); // 避免出现负数
        if(minute < 60){
            return ApplicationUtil.getPluralString(R.plurals.general_login_minutes,minute,minute);
        } else if(CooldownFormatter.isWithinDay(time)){
            int hour = (int) (timeDiff/hourMillis);
            return ApplicationUtil.getPluralString(R.plurals.general_login_hours,hour,hour);
        } else if(CooldownFormatter.isYesterday(time)){
            // Yesterday shows only the clock time, in 24-hour or 12-hour form per LocalConfig.
            String format = LocalConfig.is24HourFormat ? "HH:mm" : "hh:mm";
            return ApplicationUtil.getResStringFormatted(R.string.general_login_yesterday,CooldownFormatter.formatDateTime(time,format));
        } else if(CooldownFormatter.isThisYear(time)){
            return ""+CooldownFormatter.formatDateTime(time, "MMM d HH:mm");
        }
        return CooldownFormatter.formatTimestamp(2, 3, time);
    }
}
