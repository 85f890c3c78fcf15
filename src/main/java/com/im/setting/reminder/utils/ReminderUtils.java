/*
 * Computes when reminders fire and turns reminder data into display text. The repeat methods walk
 * a java.util.Calendar forward from the reminder's first time by the pattern's interval to find
 * the remaining count, the next occurrence or the last one. Unit 0 is daily, 1 is weekly over a
 * seven-bit weekday mask (Monday is bit 0, Sunday is bit 6), and 2 is monthly by nth weekday or by
 * day of month. Snooze methods step from the valid time (or the first time) in snooze minutes, and
 * getNotifyState, gated by canRemind2, picks which of first alert, repeat or snooze is due.
 * updateRepeatAfterRemindTimeChanged ties these together: it can reshape the pattern, clears
 * stored next times and then recomputes them, since the next-time methods read those stored
 * fields. The rest formats localized dates, builds list items and labels from protobuf Content via
 * ImContentData, clears per-device preference entries and forwards MediaPicker results to a
 * listener.
 */
package com.im.setting.reminder.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.manager.FileTypeUtils;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.util.DateTimeUtils;
import com.im.common.media.file.FileUtil;
import com.im.common.network.tcp.TcpClient;
import com.im.common.string.StringUtils2;
import com.im.common.util.MediaPicker;
import com.im.main.MyApplication;
import com.im.model.message.ImContentData;
import com.im.setting.reminder.ReminderFileManager;
import com.im.setting.reminder.ReminderManager;
import com.im.setting.reminder.data.ReminderData;

import app.locale.MultiLanguageUtil;
import app.util.CooldownFormatter;

import chat.ReminderItem;

import im.content.Call;
import im.content.Content;
import im.content.Reminder;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 提醒工具类
 */
public class ReminderUtils {

    /**
     * Tag passed to every LogUtils call in this class.
     */
    private static final String LOG_TAG = "b";

    /**
     * Turns a weekday mask into a java.util.Calendar day constant for its lowest set bit: bits 0
     * to 5 give i + 2 (MONDAY to SATURDAY) and bit 6 gives 1 (SUNDAY). For example, mask 20 (bits
     * 2 and 4) stops at i = 2 and returns 4, Calendar.WEDNESDAY. The monthly repeat branches use
     * this as the single weekday of an nth-weekday pattern, so only the lowest day counts when
     * several are set.
     */
    public static int firstDayOfWeekIndex(int firstDayOfWeek) {
        for (int i = 0; i < 7; i++) {
            if ((firstDayOfWeek & (1 << i)) == (1 << i) ) {
                if (i == 6) {
                    return 1;
                } else {
                    return (i + 2);
                }
            }
        }
        // None of the seven low bits is set; callers treat 0 as an invalid pattern and log it.
        return 0;
    }

    /**
     * Joins the names of the days set in dayOfWeekFlags, Monday first and Sunday last.
     */
    public static String joinWeekdayNames(@NonNull Context context,int dayOfWeekFlags, @NonNull String separator) {
        // The null check runs despite @NonNull; a missing context yields an empty string rather
        // than an exception.
        if(context == null) {
            LogUtils.error(LOG_TAG, "obtainDayOfWeekFromFlags: context == null");
            return "";
        }
        context.getResources();
        // An empty or null separator falls back to ", " so the names never run together.
        if (TextUtils.isEmpty(separator)) {
            separator =", ";
        }
        // Seven names indexed 0 to 6; the checks below read index 0 for the Sunday bit (64) and
        // indexes 1 to 6 for Monday (1) through Saturday (32), matching the Calendar day number
        // minus one.
        String[] weekNames = StringUtils2.getStringsByPrefix("array_weeks_type_", 7);
        StringBuilder builder = new StringBuilder();
        if ((dayOfWeekFlags & 1) == 1) {
            builder.append(weekNames[1]);
            builder.append(separator);
        }
        if ((dayOfWeekFlags & 2) == 2) {
            builder.append(weekNames[2]);
            builder.append(separator);
        }
        if ((dayOfWeekFlags & 4) == 4) {
            builder.append(weekNames[3]);
            builder.append(separator);
        }
        if ((dayOfWeekFlags & 8) == 8) {
            builder.append(weekNames[4]);
            builder.append(separator);
        }
        if ((dayOfWeekFlags & 16) == 16) {
            builder.append(weekNames[5]);
            builder.append(separator);
        }
        if ((dayOfWeekFlags & 32) == 32) {
            builder.append(weekNames[6]);
            builder.append(separator);
        }
        if ((dayOfWeekFlags & 64) == 64) {
            builder.append(weekNames[0]);
            builder.append(separator);
        }
        // Every name is followed by the separator, so the last one is cut off: flags 5 builds
        // "Mon, Wed, " and lastIndexOf(", ") trims it to "Mon, Wed". With no flags set the builder
        // is empty and "" is returned.
        return TextUtils.isEmpty(builder) ? builder.toString() : builder.substring(0, (builder.lastIndexOf(separator)));
    }

    /**
     * Estimates how many repetitions remain for a count-limited reminder. It counts occurrences
     * strictly after remind_time and before the effective now, then subtracts that count and one
     * more (the first occurrence at remind_time itself) from getRepeatCount, clamping at 0.
     * Reminders bounded by an end date, and any invalid field, return 0.
     */
    public static int getRemainingRepeatCount(@NonNull ReminderData reminderData, long nowTime) {
        if(null == reminderData || reminderData.getRepeatPattern() == null) {
            return 0;
        }
        // A reminder with an end date is limited by that date, not by a count, so no remaining
        // count is computed.
        if(reminderData.getEndDate() > 0) {
            return 0;
        }
        if(reminderData.getRemind_time() <= 0 || nowTime <= 0) {
            LogUtils.error(LOG_TAG,  "obtainRemainingRepeatCount: error data.getRemind_time() <= 0 || nowTime <= 0" +
                    ", data.getRemind_time(): " +  reminderData.getRemind_time() + ", nowTime: " +  nowTime);
            return 0;
        }

        int repeatCount = reminderData.getRepeatCount();
        if(repeatCount <= 0) {
            LogUtils.error(LOG_TAG,  "obtainRemainingRepeatCount: error data.getRepeatCount() <= 0" +
                    ", data.getRepeatCount(): " +  repeatCount);
            return 0;
        }

        // A non-positive interval would keep the counting loops below from moving forward, so it
        // is rejected first.
        int interval = reminderData.getRepeatPattern().getInterval();
        if(interval <= 0) {
            LogUtils.error(LOG_TAG,  "obtainRemainingRepeatCount: error data.getRepeatPattern().getInterval() <= 0" +
                    ", data.getRepeatPattern().getInterval(): " +  interval);
            return 0;
        }
        // do not need handle when the nowTime <= createTime
        if(reminderData.getRemind_time() == reminderData.getShowReminderTime() && reminderData.getRemind_time() > nowTime) {
            // Before the first occurrence, and with no separate display time, nothing has been
            // used yet, so the full count remains.
            return reminderData.getRepeatCount();
        }
        // Counting runs up to the later of now and the display time, so occurrences before a
        // postponed display time are treated as already passed.
        long nowTimeReal = Math.max(nowTime, reminderData.getShowReminderTime());
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(nowTimeReal);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reminderData.getRemind_time());
        int resultRepeat = 0;
        Reminder.RepeatPattern pattern = reminderData.getRepeatPattern();
        switch (pattern.getUnitValue()) {
            case 0: // daily
                // Each step adds interval days and counts one, but a step landing at or after the
                // limit is taken back. Example: first time day 1 at 10:00, interval 1, limit day 3
                // at 12:00: steps reach day 2 and day 3 (count 2), then day 4 is counted and taken
                // back, leaving 2.
                while(calendar.getTimeInMillis() < nowTimeReal) {
                    calendar.add(Calendar.DATE, interval);
                    resultRepeat++;
                    if(calendar.getTimeInMillis() >= nowTimeReal) {
                        resultRepeat--;
                    }
                }
                // With a repeat count of 5 the example above gives 5 - 2 - 1 = 2 repetitions left.
                resultRepeat =  repeatCount - resultRepeat - 1;

                return resultRepeat >= 0 ? resultRepeat : 0;
            case 1: // weekly
                if(pattern.getDayOfWeekFlags() == 0) {
                    LogUtils.error(LOG_TAG,  "obtainRemainingRepeatCount: weekly pattern.getDayOfWeekFlags() == 0" +
                            ", id: " + reminderData.getRemind_id());
                    return 0;
                }
                // Each pass visits the set weekdays of the calendar's current week, Monday to
                // Saturday and then Sunday, counting those after remind_time and before the limit;
                // set(DAY_OF_WEEK) moves within the week as the default locale's Calendar defines
                // it.
                do {
                    int firstWeek = 1;
                    for (int i =2; i <= 7 ; i++) {
                        if(isDayOfWeekSet(i, pattern.getDayOfWeekFlags())) {
                            calendar.set(Calendar.DAY_OF_WEEK, i);
                            if(calendar.getTimeInMillis() > reminderData.getRemind_time() && calendar.getTimeInMillis() < nowTimeReal) {
                                firstWeek = Math.min(firstWeek, i);
                                resultRepeat++;
                            }
                        }
                    }
                    if(isDayOfWeekSet(1, pattern.getDayOfWeekFlags())) {
                        calendar.set(Calendar.DAY_OF_WEEK,1);
                        if(calendar.getTimeInMillis() > reminderData.getRemind_time() && calendar.getTimeInMillis() < nowTimeReal) {
                            firstWeek = Math.min(firstWeek, 1);
                            resultRepeat ++;
                        }
                    }
                    // firstWeek starts at 1 and Math.min keeps it at 1, so each pass moves to that
                    // week's Sunday and then adds interval weeks; the loop ends once that point
                    // reaches the limit.
                    calendar.set(Calendar.DAY_OF_WEEK,firstWeek);
                    calendar.add(Calendar.WEEK_OF_YEAR, interval);
                } while(calendar.getTimeInMillis() < nowTimeReal);

                resultRepeat = repeatCount - resultRepeat - 1;
                return resultRepeat >= 0 ? resultRepeat : 0;
            case 2: // monthly
                // Monthly patterns use the week-of-month flag when it is non-zero, otherwise the
                // day-of-month flag; both zero is rejected further down.
                if (pattern.getWeekOfMonthFlags() != 0) {
                    // Only the lowest set weekday is used for an nth-weekday monthly pattern.
                    int dayInWeekCalendar = firstDayOfWeekIndex(pattern.getDayOfWeekFlags());
                    if(dayInWeekCalendar == 0) {
                        LogUtils.error(LOG_TAG,  "obtainRemainingRepeatCount: error valid pattern, pattern.getWeekOfMonthFlags() != 0" +
                                ", dayInWeekCalendar == 0, pattern.getWeekOfMonthFlags(): " +  pattern.getWeekOfMonthFlags() +
                                ", pattern.getDayOfWeekFlags(): " +  pattern.getDayOfWeekFlags() + ", reminder id: " + reminderData.getRemind_id());
                        return 0;
                    }

                    // Anchoring to day 1 lets each month be searched from its start and keeps the
                    // month addition from clamping a late day, such as the 31st, into a shorter
                    // month.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    do {
                        int date = 0;
                        if (pattern.getWeekOfMonthFlags() > 0) {
                            // A positive week flag counts the weekday from the month's start (2
                            // means the second), a negative one from its end (-1 means the last);
                            // the helpers fall back to the nearest existing occurrence when the
                            // month has fewer.
                            date = findNthWeekdayFromStart(calendar, dayInWeekCalendar, pattern.getWeekOfMonthFlags());
                        } else {
                            date = findNthWeekdayFromEnd(calendar, dayInWeekCalendar, Math.abs(pattern.getWeekOfMonthFlags()));
                        }
                        calendar.set(Calendar.DAY_OF_MONTH, date);
                        if (calendar.getTimeInMillis() > reminderData.getRemind_time()) {
                            if(calendar.getTimeInMillis() < nowTimeReal) {
                                resultRepeat++;
                            }
                        }

                        // Back to day 1 before adding interval months, for the same clamping
                        // reason as above.
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.add(Calendar.MONTH, pattern.getInterval());
                    } while(calendar.getTimeInMillis() < nowTimeReal);
                } else if (pattern.getDayOfMonthFlags() != 0) {
                    // Day-of-month mode counts interval-month steps from the first time's month
                    // until the calendar reaches the month of the limit and lies after
                    // remind_time.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    int monthCount = 0;
                    while (calendar.get(Calendar.YEAR) < nowCalendar.get(Calendar.YEAR)
                            || calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) < nowCalendar.get(Calendar.MONTH)
                            || calendar.getTimeInMillis() <= reminderData.getRemind_time()) {
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.add(Calendar.MONTH, pattern.getInterval());
                        monthCount++;
                    }
                    // A negative day counts back from the month's end: in a 28-day month, -1 gives
                    // 28 + (-1) + 1 = 28 and -3 gives 26.
                    int dayOfMonth = pattern.getDayOfMonthFlags() < 0 ? calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + pattern.getDayOfMonthFlags() + 1 : pattern.getDayOfMonthFlags();
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // If the occurrence in the reached month is still ahead of the limit it has
                    // not happened yet and is not counted. Example: day 15, first time on a 15th,
                    // limit two months later on the 20th: two steps are counted, that month's 15th
                    // is behind the limit, so the count stays 2.
                    resultRepeat = calendar.getTimeInMillis() > nowCalendar.getTimeInMillis() ? monthCount - 1 : monthCount;
                } else {
                    LogUtils.error(LOG_TAG,  "obtainRemainingRepeatCount: valid date, unit is month" +
                            ", weekOfMonthFlags == 0 && dayOfMonthFlags == 0");
                    return 0;
                }

                // As in the daily and weekly branches, the extra 1 is the first occurrence at
                // remind_time itself.
                resultRepeat =  repeatCount - resultRepeat - 1;
                return resultRepeat >= 0 ? resultRepeat : 0;
            default:
        }
        // Reached only for unit values other than 0, 1 and 2.
        LogUtils.error(LOG_TAG,  "obtainRemainingRepeatCount: error unknown unit: " + pattern.getUnitValue());
        return 0;
    }

    /**
     * Decides whether a snooze alert is due now. Once the first time has passed it marks the
     * passed object as reminded, even when the result is false. It then finds the latest snooze
     * slot at or before now with getNextSnoozeAfter and returns true only if that slot lies after
     * the base time and lastSnoozeNotifyTime is earlier than it.
     */
    public static boolean needsNotify(@NonNull ReminderData data, long nowTime) {
        if (data == null || data.isDeleted() || data.isCompleted() || data.getRemind_time() <= 0) {
            return false;
        }
        if (data.getRemind_time() < nowTime) {
            data.setReminded(true);
        }
         // Once snooze alerts have started, at most five snooze steps from the base time are
         // allowed: with snooze 10 minutes, base 9:00 and now 9:55, the steps reach 9:50, still
         // before now, so the window is over and false is returned.
         if (data.getSnooze() > 0 && data.getLastSnoozeNotifyTime() > 0) {
             long lastTimeByUserSetting = data.getValidTime() > 0 ? data.getValidTime() : data.getRemind_time();
             int attempts = 0;
             while (lastTimeByUserSetting < nowTime) {
                 lastTimeByUserSetting = lastTimeByUserSetting + data.getSnooze() * 60 * 1000;
                 attempts++;
                 if( attempts == 5) {
                     break;
                 }
             }
             if(attempts == 5 && lastTimeByUserSetting < nowTime) {
                 return false;
             }
         }


        // A result of 0 (no snooze possible, or now not past the base) falls under the check below
        // and returns false.
        long nextNotifyTime = getNextSnoozeAfter(data, nowTime);
        if (nextNotifyTime <= (data.getValidTime() > 0 ? data.getValidTime() : data.getRemind_time())) {
            return false;
        }

        // A slot equal to lastSnoozeNotifyTime has already been shown, so only a later slot
        // triggers.
        return data.getLastSnoozeNotifyTime() < nextNotifyTime;
    }

    /**
     * Next occurrence without the rule that moves a result on today's date further on.
     */
    public static long getNextRepeatTime(@NonNull ReminderData reminderData, long nowTime) {
        return computeNextRepeatTime(reminderData, nowTime, false);
    }

    /**
     * Finds the next occurrence at or after now (strictly after now in the monthly branches),
     * starting from the stored next repeat time if any, else from remind_time. Candidates must
     * follow remind_time, respect a display time set later than remind_time, move past the stored
     * next repeat time and not pass the end date. With required set, a candidate on today's
     * calendar day is replaced by a later one. Returns 0 when the series has ended or the pattern
     * is unusable.
     */
    public static long computeNextRepeatTime(@NonNull ReminderData reminderData, long nowTime, boolean required) {
        if (reminderData == null || reminderData.getRemind_time() <= 0) {
            return 0;
        }
        // A count-based series (no end date) whose stored remaining count is used up has no next
        // time.
        if (reminderData.getEndDate() == 0 && reminderData.getRemainingRepeatCount() == 0 && reminderData.getRepeatCount() > 0) {
            return 0;
        }
        if ((reminderData.getEndDate() > 0) && (reminderData.getEndDate() <= nowTime)) {
            return 0;
        }
        if ((reminderData.isCompleted())) {
            return 0;
        }
        Reminder.RepeatPattern pattern = reminderData.getRepeatPattern();
        if (pattern == null || pattern.getInterval() == 0) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        // Starting from the stored next time keeps the search from walking from the first time
        // again; with the comparisons against it below, each call moves past the occurrence
        // already scheduled.
        if (reminderData.getNextRepeatTime() > 0) {
            calendar.setTimeInMillis(reminderData.getNextRepeatTime());
        } else {
            calendar.setTimeInMillis(reminderData.getRemind_time());
        }
        Calendar endDate = Calendar.getInstance();
        if (reminderData.getEndDate() > 0) {
            endDate.setTimeInMillis(reminderData.getEndDate());
        }
        Calendar nowDate = Calendar.getInstance();
        nowDate.setTimeInMillis(nowTime);
        // When the display time is later than remind_time, occurrences before it are skipped; when
        // it is not, it is ignored.
        long showReminderTime = reminderData.getShowReminderTime();
        switch (pattern.getUnitValue()) {
            case 0: // daily
                // Steps interval days until the candidate lies after remind_time, after the stored
                // next time, at or after now, and not before a later display time. Example: first
                // time day 1 at 08:00, interval 2, nothing stored, now day 4 at 12:00: day 1
                // fails, day 3 is in the past, day 5 at 08:00 is returned.
                do {
                    long offset = calendar.getTimeInMillis() - nowTime;
                    if (calendar.getTimeInMillis() > reminderData.getRemind_time() && (showReminderTime <= reminderData.getRemind_time() || calendar.getTimeInMillis() >= showReminderTime) &&  calendar.getTimeInMillis() > reminderData.getNextRepeatTime() && offset >= 0) {
                        break;
                    }
                    calendar.add(Calendar.DATE, pattern.getInterval());
                } while (true);
                // With required, a hit on today's date moves one more interval: in the example
                // with now at day 5 07:00, day 5 08:00 becomes day 7 08:00.
                if (required && calendar.get(Calendar.YEAR) == nowDate.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == nowDate.get(Calendar.DAY_OF_YEAR)) {
                    calendar.add(Calendar.DATE, pattern.getInterval());
                }
                // A positive result from DateTimeUtils.getMillisDiffIgnoringSeconds(candidate, end
                // date) ends the series here and in the weekly branch; the monthly branches also
                // end it when the result is zero.
                if (reminderData.getEndDate() > 0 && DateTimeUtils.getMillisDiffIgnoringSeconds(calendar, endDate) > 0) {
                    return 0;
                }
                return calendar.getTimeInMillis();
            case 1: // weekly
                if(pattern.getDayOfWeekFlags() == 0) {
                    LogUtils.error(LOG_TAG,  "updateNextRepeatTime: weekly pattern.getDayOfWeekFlags() == 0" +
                            ", id: " + reminderData.getRemind_id());
                    return 0;
                }
                do {
                    int firstWeek = -1;
                    // Within each week, Sunday is tried first and then Monday to Saturday in
                    // order; the first set weekday that is at or after now, after remind_time, not
                    // before a later display time and not equal to the stored next time becomes
                    // the candidate.
                    if(isDayOfWeekSet(Calendar.SUNDAY, pattern.getDayOfWeekFlags())) {
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        if (calendar.getTimeInMillis() >= nowTime && calendar.getTimeInMillis() > reminderData.getRemind_time()
                                && (showReminderTime <= reminderData.getRemind_time() || calendar.getTimeInMillis() >= showReminderTime)
                                && calendar.getTimeInMillis() != reminderData.getNextRepeatTime()
                        ) {
                            firstWeek = Calendar.SUNDAY;
                        }
                    }
                    if(firstWeek == -1) {
                        for (int i = Calendar.MONDAY; i <= Calendar.SATURDAY ; i++) {
                            if(!isDayOfWeekSet(i, pattern.getDayOfWeekFlags())) {
                                continue;
                            }
                            calendar.set(Calendar.DAY_OF_WEEK, i);
                            if (calendar.getTimeInMillis() >= nowTime && calendar.getTimeInMillis() > reminderData.getRemind_time()
                                    && (showReminderTime <= reminderData.getRemind_time() || calendar.getTimeInMillis() >= showReminderTime)
                                    && calendar.getTimeInMillis() != reminderData.getNextRepeatTime()) {
                                firstWeek = i;
                                break;
                            }
                        }
                    }
                    // A candidate is accepted unless required is set and it falls on today's date;
                    // otherwise the search moves interval weeks on and tries again.
                    if (firstWeek != -1 && calendar.getTimeInMillis() >= nowTime && (!required || calendar.get(Calendar.YEAR) > nowDate.get(Calendar.YEAR) || calendar.get(Calendar.DAY_OF_YEAR) > nowDate.get(Calendar.DAY_OF_YEAR))) {
                        if (reminderData.getEndDate() > 0 && DateTimeUtils.getMillisDiffIgnoringSeconds(calendar, endDate) > 0) {
                            return 0;
                        }
                        return calendar.getTimeInMillis();
                    }
                    calendar.set(Calendar.DAY_OF_WEEK, firstWeek);
                    // Steps are whole weeks of the interval, so with interval 2 every other week
                    // is searched.
                    calendar.add(Calendar.WEEK_OF_YEAR, pattern.getInterval());
                } while (true);
            case 2: // monthly
                if (pattern.getWeekOfMonthFlags() != 0) {
                    // Starts at day 1 and skips forward in interval-month steps until the calendar
                    // is no earlier than now's month, so the pattern keeps its month phase from
                    // the starting point.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    while (true) {
                        if ((calendar.get(Calendar.YEAR) != nowDate.get(Calendar.YEAR) || calendar.get(Calendar.MONTH) < nowDate.get(Calendar.MONTH))) {
                            if (calendar.get(Calendar.YEAR) > nowDate.get(Calendar.YEAR)) {
                                break;
                            }
                            calendar.add(Calendar.MONTH, pattern.getInterval());
                        } else {
                            break;
                        }
                    }

                    // The nth-weekday pattern looks only at the lowest set weekday; no weekday set
                    // is an invalid pattern.
                    int dayInWeekCalendar = firstDayOfWeekIndex(pattern.getDayOfWeekFlags());
                    if(dayInWeekCalendar == 0) {
                        LogUtils.error(LOG_TAG,  "obtainNextRepeatTime: error valid pattern, pattern.getWeekOfMonthFlags() != 0" +
                                ", dayInWeekCalendar == 0, pattern.getWeekOfMonthFlags(): " +  pattern.getWeekOfMonthFlags() +
                                ", pattern.getDayOfWeekFlags(): " +  pattern.getDayOfWeekFlags() + ", reminder id: " + reminderData.getRemind_id());
                        return 0;
                    }

                    // Each month computes the nth weekday, ends the series at or beyond the end
                    // date, and returns the first date that is after remind_time and now, honours
                    // a later display time, differs from the stored next time and, with required,
                    // is not today.
                    do {
                        int date = 0;
                        if (pattern.getWeekOfMonthFlags() > 0) {
                            date = findNthWeekdayFromStart(calendar, dayInWeekCalendar, pattern.getWeekOfMonthFlags());
                        } else {
                            date = findNthWeekdayFromEnd(calendar, dayInWeekCalendar, Math.abs(pattern.getWeekOfMonthFlags()));
                        }
                        calendar.set(Calendar.DAY_OF_MONTH, date);
                        if (reminderData.getEndDate() > 0) {
                            if (DateTimeUtils.getMillisDiffIgnoringSeconds(calendar, endDate) >= 0) {
                                return 0;
                            }
                        }
                        if (calendar.getTimeInMillis() > reminderData.getRemind_time() && (showReminderTime <= reminderData.getRemind_time() || calendar.getTimeInMillis() >= showReminderTime) && calendar.getTimeInMillis() > nowTime && calendar.getTimeInMillis() != reminderData.getNextRepeatTime()
                                && (!required || calendar.get(Calendar.YEAR) > nowDate.get(Calendar.YEAR) || calendar.get(Calendar.DAY_OF_YEAR) > nowDate.get(Calendar.DAY_OF_YEAR))) {
                            return calendar.getTimeInMillis();
                        }
                        // Reset to day 1 before adding months so a late day does not clamp into a
                        // shorter month and drift.
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.add(Calendar.MONTH, pattern.getInterval());
                    } while (true);
                } else if (pattern.getDayOfMonthFlags() != 0) {
                    // From day 1, interval months are added until the calendar is in or after
                    // now's month, lies after remind_time and is not before a later display time.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    while ((calendar.get(Calendar.YEAR) != nowDate.get(Calendar.YEAR) || calendar.get(Calendar.MONTH) < nowDate.get(Calendar.MONTH))
                            && calendar.get(Calendar.YEAR) <= nowDate.get(Calendar.YEAR)
                            || calendar.getTimeInMillis() <= reminderData.getRemind_time()
                            || showReminderTime > reminderData.getRemind_time() && calendar.getTimeInMillis() < showReminderTime) {
                        calendar.add(Calendar.MONTH, pattern.getInterval());
                    }
                    // Negative days count back from this month's end, so -1 is always the last day
                    // whatever the month length.
                    int dayOfMonth = pattern.getDayOfMonthFlags() < 0 ? calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + pattern.getDayOfMonthFlags() + 1 : pattern.getDayOfMonthFlags();
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // If the chosen day in now's month is already at or before now, or with
                    // required is today, the next interval month is used. Example: day 15,
                    // interval 1, first time an earlier month's 15th at 09:00, now the 20th: this
                    // month's 15th is past, so next month's 15th at 09:00 is returned.
                    if (calendar.get(Calendar.YEAR) == nowDate.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == nowDate.get(Calendar.MONTH)
                            && (calendar.getTimeInMillis() <= nowDate.getTimeInMillis() || required && calendar.get(Calendar.DAY_OF_YEAR) == nowDate.get(Calendar.DAY_OF_YEAR))) {
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.add(Calendar.MONTH, pattern.getInterval());
                        dayOfMonth = pattern.getDayOfMonthFlags() < 0 ? calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + pattern.getDayOfMonthFlags() + 1 : pattern.getDayOfMonthFlags();
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    }
                    // A result equal to the stored next time is moved one more interval so
                    // repeated calls advance.
                    if (calendar.getTimeInMillis() == reminderData.getNextRepeatTime()) {
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.add(Calendar.MONTH, pattern.getInterval());
                        dayOfMonth = pattern.getDayOfMonthFlags() < 0 ? calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + pattern.getDayOfMonthFlags() + 1 : pattern.getDayOfMonthFlags();
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    }
                    // Here a zero difference to the end date also ends the series.
                    if (reminderData.getEndDate() > 0 && DateTimeUtils.getMillisDiffIgnoringSeconds(calendar, endDate) >= 0) {
                        return 0;
                    }
                    return calendar.getTimeInMillis();
                } else {
                    LogUtils.error(LOG_TAG,  "updateNextRepeatTime: valid date, unit is month" +
                            ", weekOfMonthFlags == 0 && dayOfMonthFlags == 0");
                    return 0;
                }
            default:
                LogUtils.error(LOG_TAG,  "updateNextRepeatTime: unsupported unit: " + pattern.getUnitValue());
                break;
        }
        return 0;
    }

    /**
     * Returns the latest snooze slot at or before now, counting from the valid time if set, else
     * remind_time, in steps of getSnooze minutes. Example: base 9:00, snooze 15, now 9:40 gives
     * 9:30. Without snooze the base itself is returned; 0 comes back when neither snooze nor valid
     * time is set or now is not past the base.
     */
    public static long getNextSnoozeAfter(@NonNull ReminderData reminderData, long nowTime) {
        if (reminderData == null) {
            return 0;
        }
        if (reminderData.getRemind_time() == 0) {
            return 0;
        }
        if (reminderData.getSnooze() <= 0 && reminderData.getValidTime() <= 0) {
            return 0;
        }

        long timeByUserSetting = reminderData.getValidTime() > 0 ? reminderData.getValidTime() : reminderData.getRemind_time();

        if (nowTime - timeByUserSetting <= 0) {
            return 0;
        }
        if (reminderData.getSnooze() > 0) {
            // A step is added only while the following slot is still at or before now, so the
            // result never exceeds now.
            while ((timeByUserSetting + reminderData.getSnooze() * 60 * 1000) <= nowTime) {
                timeByUserSetting += (reminderData.getSnooze() * 60 * 1000);
            }
            return timeByUserSetting;
        } else {
            return timeByUserSetting;
        }
    }

    /**
     * Finds which occurrence of its weekday the given date is, counting from the month's first
     * day, and returns that number with the Calendar weekday. Example: if the 1st is a Monday,
     * Wednesdays fall on 3, 10 and 17, so the 17th gives 3. The input calendar is copied, not
     * changed.
     */
    public static Pair<Integer, Integer> getWeekOfMonthForward(Calendar calendar) {
        Calendar tCalendar = Calendar.getInstance();
        tCalendar.setTimeInMillis(calendar.getTimeInMillis());
        tCalendar.set(Calendar.DAY_OF_MONTH, 1);
        int weekOfMonth = 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        while (tCalendar.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
            tCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // This loop ends because the target date has the same weekday in the same month, so
        // stepping by seven reaches it.
        while (date != tCalendar.get(Calendar.DAY_OF_MONTH)) {
            weekOfMonth++;
            tCalendar.add(Calendar.DAY_OF_MONTH, 7);
        }
        return new Pair<>(weekOfMonth, dayOfWeek);
    }

    /**
     * Same as getWeekOfMonthForward but counting back from the month's last day. Example: in a
     * 30-day month ending on a Friday, Tuesdays fall on 27, 20 and 13, so the 13th gives 3.
     * updateRepeatAfterRemindTimeChanged stores the negated number for end-relative patterns.
     */
    public static Pair<Integer, Integer> getWeekOfMonthBackward(Calendar calendar) {
        Calendar tCalendar = Calendar.getInstance();
        tCalendar.setTimeInMillis(calendar.getTimeInMillis());
        tCalendar.set(Calendar.DAY_OF_MONTH, tCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        int weekOfMonth = 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        while (tCalendar.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
            tCalendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        while (date != tCalendar.get(Calendar.DAY_OF_MONTH)) {
            weekOfMonth++;
            tCalendar.add(Calendar.DAY_OF_MONTH, -7);
        }
        return new Pair<>(weekOfMonth, dayOfWeek);
    }

    /**
     * Says which alert is due now: 0 for the first alert, 1 for a repeat, 2 for a snooze, -1 for
     * none. Times are truncated to the minute before comparison, and the checks run in that order,
     * so a due first alert wins over a due repeat and a repeat over a snooze. A passed calendar is
     * reused and overwritten instead of allocating one.
     */
    public static int getNotifyState(long userId, @NonNull ReminderData reminderData, long nowTime, Calendar tempCa0) {
        if (!canRemind2(userId, reminderData)) {
            LogUtils.error(LOG_TAG,  "whetherWillNotifyReminder: !canRemind(data), id: " + (reminderData != null ? reminderData.getRemind_id() : null));
            return -1;
        }
        Calendar calendar = tempCa0;
        if (null == calendar) {
            calendar = Calendar.getInstance();
        }
        // The first-alert check uses the display time when set, else remind_time, truncated to the
        // whole minute.
        calendar.setTimeInMillis(reminderData.getShowReminderTime() > 0 ? reminderData.getShowReminderTime() : reminderData.getRemind_time());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        //check reminder time first
        if (!reminderData.isReminded() && calendar.getTimeInMillis() <= nowTime && (nowTime - calendar.getTimeInMillis()) <= 60 * 1000) {
            // The first alert fires only within one minute after its minute starts and only if not
            // yet marked reminded.
            return 0;
        }
        // A valid time still in the future holds back repeat and snooze alerts.
        if (reminderData.getValidTime() > 0) {
            calendar.setTimeInMillis(reminderData.getValidTime());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if(calendar.getTimeInMillis() > nowTime) {
                return -1;
            }
        }
        // A stored repeat time that has been reached takes precedence over a snooze.
        if(reminderData.getNextRepeatTime() > 0) {
            calendar.setTimeInMillis(reminderData.getNextRepeatTime());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if(calendar.getTimeInMillis() <= nowTime) {
                return 1;
            }
        }
        if(reminderData.getNextSnoozeTime() > 0) {
            calendar.setTimeInMillis(reminderData.getNextSnoozeTime());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if(calendar.getTimeInMillis() <= nowTime) {
                return 2;
            }
        }
        return -1;
    }

    /**
     * Gate for getNotifyState. A reminded reminder stays eligible only while a snooze or repeat
     * time is stored; an unreminded one only until 60 seconds after its display or first time,
     * truncated to the minute.
     */
    public static boolean canRemind2(long userId, @NonNull ReminderData reminderData) {
        if (reminderData == null) {
            return false;
        }
        if (reminderData.getRemind_time() <= 0) {
            return false;
        }
        if (reminderData.isDeleted() || reminderData.isCompleted()) {
            return false;
        }
        if (reminderData.isReminded()) {
            // already reminded: only snooze or repeat can still fire
            if (reminderData.getNextSnoozeTime() == 0 && reminderData.getNextRepeatTime() == 0) {
                return false;
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(reminderData.getShowReminderTime() > 0 ? reminderData.getShowReminderTime() : reminderData.getRemind_time());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Compared against getServerTime; more than 60 seconds past the base minute means the
            // first alert is missed.
            if (getServerTime(userId) - calendar.getTimeInMillis() > 60 * 1000) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the day of the month of the offset-th occurrence of weekDay (a Calendar day
     * constant), counting from the start. When the month has fewer occurrences, or offset is 0 or
     * below and never matches, the last occurrence in the month is returned. Example: a weekday
     * falling on 2, 9, 16, 23 and 30 gives 16 for offset 3 and 30 for offset 6.
     */
    public static int findNthWeekdayFromStart(Calendar calendar, int weekDay, int offset) {
        Calendar tCalendar = Calendar.getInstance();
        tCalendar.setTimeInMillis(calendar.getTimeInMillis());
        tCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // The variable stores the starting MONTH value; a step that changes MONTH means no further
        // occurrence exists.
        int weekOfMonth = tCalendar.get(Calendar.MONTH);
        while (tCalendar.get(Calendar.DAY_OF_WEEK) != weekDay) {
            tCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        int currenDate = tCalendar.get(Calendar.DAY_OF_MONTH);
        int index = 1;
        while (offset != index) {
            tCalendar.add(Calendar.DAY_OF_MONTH, 7);
            if(tCalendar.get(Calendar.MONTH) != weekOfMonth) {
                return currenDate;
            }
            currenDate = tCalendar.get(Calendar.DAY_OF_MONTH);
            index++;
        }
        return tCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Mirror of findNthWeekdayFromStart counting back from the month's last day: weekOfMonth 1 is
     * the last occurrence, 2 the one before. Too large a number, or 0 or below, yields the
     * earliest occurrence in the month. Callers pass the absolute value of a negative week flag.
     */
    public static int findNthWeekdayFromEnd(Calendar calendar, int weekDay, int weekOfMonth) {
        Calendar tCalendar = Calendar.getInstance();
        tCalendar.setTimeInMillis(calendar.getTimeInMillis());
        tCalendar.set(Calendar.DAY_OF_MONTH, tCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        int currenMonth = tCalendar.get(Calendar.MONTH);
        while (tCalendar.get(Calendar.DAY_OF_WEEK) != weekDay) {
            tCalendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        int index = 1;
        int currenDate = tCalendar.get(Calendar.DAY_OF_MONTH);
        while (weekOfMonth != index) {
            tCalendar.add(Calendar.DAY_OF_MONTH, -7);
            if(tCalendar.get(Calendar.MONTH) != currenMonth) {
                return currenDate;
            }
            currenDate = tCalendar.get(Calendar.DAY_OF_MONTH);
            index++;
        }
        return tCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * True when the mask holds the bit that toDayOfWeekFlag gives for the Calendar day.
     */
    public static boolean isDayOfWeekSet(int weekDay, int weekDayFlags) {
        int dayOfWeek = toDayOfWeekFlag(weekDay);
        return (weekDayFlags & dayOfWeek) == dayOfWeek;
    }

    /**
     * Localized weekday followed by month name and day, joined with ", "; getBestDateTimePattern
     * picks the order and form for the app's resolved locale.
     */
    public static String formatDateAndWeekday(long specialTimeMills) {
        return DateFormat.format(DateFormat.getBestDateTimePattern(MultiLanguageUtil.resolveLocale(), "ee"), specialTimeMills).toString() + ", " +
                DateFormat.format(DateFormat.getBestDateTimePattern(MultiLanguageUtil.resolveLocale(), "MMMMdd"), specialTimeMills).toString();
    }

    public static String formatWeekday(long specialTimeMills) {
        return DateFormat.format(DateFormat.getBestDateTimePattern(MultiLanguageUtil.resolveLocale(), "ee"), specialTimeMills).toString();
    }

    // remind Time
    public static String formatReminderTime(long userId, long reminderTime, long nowTime) {
        // A missing time yields an empty string, so callers show nothing.
        if(reminderTime <= 0) {
            LogUtils.warn(LOG_TAG,  "obtainReminderTimeStr: reminderTime <= 0" +
                    ", reminderTime: " + reminderTime);
            return "";
        }
        // A value of 0 or below means the caller has no clock value; the server time is used
        // instead.
        if (nowTime <= 0) {
            nowTime = getServerTime(userId);
        }
        try {
            Locale locale = MultiLanguageUtil.resolveLocale();
            String timeFormat = "HH:mm";
            String timeStr = DateFormat.format(DateFormat.getBestDateTimePattern(locale, timeFormat), reminderTime).toString();

            // Today's times show as the localized word for today plus the time; any other day goes
            // through formatTime with weekday, month, day, time and the year when it differs from
            // now's year.
            boolean isSameDate = CooldownFormatter.isToday(reminderTime, nowTime);
            if (isSameDate) {
                return MyApplication.getInstance4().getString(R.string.today) + ", " + timeStr;
            } else {
                return formatTime(reminderTime, nowTime);
            }
        } catch (Exception e) {
            // Formatting failures are logged and fall through to an empty string.
            LogUtils.error(LOG_TAG,  "obtainReminderTimeStr: parse date exception " + e.getMessage());
        }
        return "";
    }

    /**
     * 更新显示时间信息
     */
    public static void fillReminderTimeInfo(long userId, @NonNull ReminderItem reminderItem, long nowTime) {
        // Fills the item's sticky flag, detail text and timestamp from its reminder; a null item
        // or reminder leaves it unchanged.
        if (reminderItem == null || reminderItem.getReminderData() == null) {
            return;
        }
        // Without a reminder time the item is reset to non-sticky, empty detail and timestamp 0.
        if(reminderItem.getReminderData().getRemind_time() == 0) {
            reminderItem.setSticky(false);
            reminderItem.setDetail("");
            reminderItem.setTimestamp(0);
            return;
        }

        // The display time, when set, overrides remind_time for the text and the timestamp.
        long reminderTime = reminderItem.getReminderData().getShowReminderTime() == 0 ?
                reminderItem.getReminderData().getRemind_time() : reminderItem.getReminderData().getShowReminderTime();

        boolean isSameDate = CooldownFormatter.isToday(reminderTime, nowTime);
        // Items due today are marked sticky.
        reminderItem.setSticky(isSameDate);
        String timeStr = formatReminderTime(userId, reminderTime, nowTime);
        reminderItem.setDetail(timeStr);
        reminderItem.setTimestamp(reminderTime);
    }

    /**
     * Server clock as reported by TcpClient for that user, plus 2000 ms.
     */
    public static long getServerTime(long userId) {
        return TcpClient.getInstance(userId).getServerTime() + 2 * 1000;
    }

    /**
     * Maps the repeat unit codes used by the schedule methods, 0, 1 and 2, to the daily, weekly
     * and monthly labels; any other value is logged and gives "".
     */
    public static String getRepeatText(@NonNull Context context, int interval) {
        if(context == null) {
            return "";
        }
        String result = "";
        switch (interval) {
            case 0:
                result = context.getString(R.string.daily);
                break;
            case 1:
                result = context.getString(R.string.weekly);
                break;
            case 2:
                result = context.getString(R.string.monthly);
                break;
            default:
                LogUtils.error(LOG_TAG,  "obtainRepeatStr: error unknown unit: " + interval);
        }
        return result;
    }

    public static String getDefaultText(@NonNull ReminderData reminderData) {
        return "";
    }

    /**
     * Two patterns are equal when both are the same object or both null, or when unit, interval,
     * weekday mask, day of month and week of month all match.
     */
    public static boolean isRepeatPatternEqual(Reminder.RepeatPattern pattern1, Reminder.RepeatPattern pattern2) {
        if(pattern1 == pattern2) {
            return true;
        }
        if(pattern1 == null && pattern2 != null) {
            return false;
        }
        if(pattern1 != null && pattern2 == null) {
            return false;
        }
        if(pattern1.getUnitValue() != pattern2.getUnitValue()) {
            return false;
        }
        if(pattern1.getInterval() != pattern2.getInterval()) {
            return false;
        }
        if(pattern1.getDayOfWeekFlags() != pattern2.getDayOfWeekFlags()) {
            return false;
        }
        if(pattern1.getDayOfMonthFlags() != pattern2.getDayOfMonthFlags()) {
            return false;
        }
        if(pattern1.getWeekOfMonthFlags() != pattern2.getWeekOfMonthFlags()) {
            return false;
        }
        return true;
    }

    /**
     * Reports a change only in repeat count, end date or repeat pattern; remind_time is not
     * compared, and snooze and valid time are left to isSnoozeChanged. The same object means
     * unchanged, exactly one null means changed.
     */
    public static boolean isReminderChanged(@NonNull ReminderData oldObject, @NonNull ReminderData newObject) {
        if(oldObject == newObject) {
            return false;
        }
        if(oldObject == null && newObject != null) {
            return true;
        }
        if(oldObject != null && newObject == null) {
            return true;
        }
        if(oldObject.getRepeatCount() != newObject.getRepeatCount()) {
            return true;
        }
        if(oldObject.getEndDate() != newObject.getEndDate()) {
            return true;
        }
        Reminder.RepeatPattern oldPattern = oldObject.getRepeatPattern();
        Reminder.RepeatPattern newPattern = newObject.getRepeatPattern();
        return !isRepeatPatternEqual(oldPattern, newPattern);
    }

    public static String formatDateTime(long configTime, long nowTime, boolean omittedYear) {
        String datePatten = "";
        // The year is left out when requested or when both times fall in the same year; the
        // skeleton asks for abbreviated month, day, weekday, hour and minute, which
        // getBestDateTimePattern reorders for the locale.
        if(omittedYear || DateTimeUtils.isSameYearMillis(nowTime, configTime)) {
            datePatten =  DateFormat.getBestDateTimePattern(MultiLanguageUtil.resolveLocale(),"MMMddEE" + ", "  + "HH:mm");
        } else {
            datePatten =  DateFormat.getBestDateTimePattern(MultiLanguageUtil.resolveLocale(),"MMMddeeyyyy" + ", "  + "HH:mm");
        }
        return DateFormat.format(datePatten, configTime).toString();
    }

    /**
     * Same as formatDateTime with the year shown whenever it differs from now's year.
     */
    public static String formatTime(long configTime, long nowTime) {
        return formatDateTime(configTime, nowTime, false);
    }

    /**
     * 排序 ：按时间由大到小
     * @param reminderItems
     */
    public static void sortByOrderTime(@NonNull List<ReminderItem> reminderItems) {
        if(reminderItems == null || reminderItems.isEmpty() ) {
            return;
        }
        Collections.sort(reminderItems, new Comparator<ReminderItem>() {

            @Override
            public int compare(ReminderItem o1, ReminderItem o2) {
                // Items without reminder data compare as equal to any other item rather than
                // throwing.
                if( o1.getReminderData() == null || o2.getReminderData() == null) {
                    return 0;
                }
                // A larger order time sorts first: returning 1 when o1 is smaller puts o2 ahead.
                if(o1.getReminderData().getOrderTime() < o2.getReminderData().getOrderTime() ) {
                    return 1;
                } else if (o1.getReminderData().getOrderTime() > o2.getReminderData().getOrderTime()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Key of schedule value, underscore and the device number mapped through
     * ReminderManager.obtainNewDeviceNum; schedule 42 with a mapped device 7 gives "42_7".
     */
    public static String buildReminderKey(long deviceNum, long reminderSchedule) {
        return reminderSchedule + "_" + ReminderManager.getInstance().obtainNewDeviceNum(deviceNum);
    }

    /**
     * Plain concatenation; the empty string only forces string conversion, so ("lrudeleted-", 5)
     * gives "lrudeleted-5".
     */
    public static final String appendIndex(@NonNull String preFix, int index) {
        return preFix + "" + index;
    }

    /**
     * Removes entries of the "reminder_device" preferences that belong to device ids no longer in
     * relativeAccounts. Device ids are taken from the app's database names that are positive
     * decimal numbers. For each such id, the first key starting with "<id>-" and the
     * "lrudeleted-<id>" key are removed, and all removals go out in one synchronous commit. A null
     * list keeps nothing, so every numeric database name qualifies.
     */
    public static void cleanupStaleReminderPrefs(List<Long> relativeAccounts) {
        // 1. 构建要保留的设备ID集合
        Set<String> validDeviceIds = new HashSet<>();
        if (relativeAccounts != null) {
            for (Long id : relativeAccounts) {
                // Ids become decimal strings so they can be matched against database names.
                validDeviceIds.add(id + "");
            }
        }

        // 2. 获取应用上下文和所有数据库列表
        Context context = MyApplication.getInstance4();
        String[] dbList = context.databaseList();

        // 如果没有数据库文件，直接返回
        if (dbList == null || dbList.length == 0) {
            return;
        }

        // 3. 预编译正则表达式用于过滤纯数字deviceId
        Pattern pattern = Pattern.compile("^[1-9]\\d*$");

        SharedPreferences.Editor editor = null;
        SharedPreferences deviceProps = null;
        Map<String, ?> allEntries = null;

        for (String dbName : dbList) {
            // 跳过无效名称
            if (TextUtils.isEmpty(dbName)) {
                continue;
            }

            // 保留的有效设备ID
            if (validDeviceIds.contains(dbName)) {
                continue;
            }

            // 检查是否为纯数字（跳过系统数据库等特殊文件）
            if (!pattern.matcher(dbName).matches()) {
                // The pattern accepts only positive integers without a leading zero, e.g. "123"
                // but not "0123" or "main.db".
                continue;
            }

            // A name too large for int makes Integer.valueOf throw NumberFormatException; the
            // empty catch skips that name.
            try {
                // 转换为整型deviceId
                int deviceId = Integer.valueOf(dbName);

                // 延迟初始化SharedPreferences
                if (deviceProps == null) {
                    // Opened once on the first match; the getAll snapshot is reused for later ids
                    // and is not changed by the removals, which only go into the editor.
                    deviceProps = context.getSharedPreferences("reminder_device", Context.MODE_PRIVATE);
                    editor = deviceProps.edit();
                    allEntries = deviceProps.getAll();
                }

                // 查找并删除该设备ID对应的第一个条目
                for (String key : allEntries.keySet()) {
                    // Only the first matching key in the snapshot's iteration order is removed,
                    // then the search stops.
                    if (key.startsWith(deviceId + "-")) {
                        editor.remove(key);
                        break;
                    }
                }

                // 删除LRU标记
                String lruKey = appendIndex("lrudeleted-", deviceId);
                editor.remove(lruKey);

            } catch (Exception ignored) {
            }
        }

        // 4. 提交所有更改
        if (editor != null) {
            // commit writes synchronously; the editor exists only when at least one id reached the
            // try block's preference step.
            editor.commit();
        }
    }

    /**
     * Finds the final occurrence of a bounded series: the last one not beyond the end date, or the
     * one that completes getRepeatCount when there is no end date. Occurrences are counted after
     * remind_time, which is itself the first, so a count of n stops at the (n - 1)-th later
     * occurrence. Unusable patterns and never-ending series return 0.
     */
    public static long getLastRepeatTime(@NonNull ReminderData reminderData) {
        if (reminderData == null || reminderData.getRemind_time() == 0 || reminderData.getRepeatPattern() == null || reminderData.getRepeatPattern().getInterval() == 0) {
            return 0;
        }
        // No end date and no count means the series never stops, so there is no last time.
        if (reminderData.getEndDate() == 0 && reminderData.getRepeatCount()  == 0) {
            LogUtils.warn(LOG_TAG,  "obtainLastRepeatTime never stop pattern has no last time" );
            return 0;
        }
        // A count of one means remind_time is the only occurrence.
        if (reminderData.getEndDate() == 0 && reminderData.getRepeatCount() == 1) {
            return reminderData.getRemind_time();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reminderData.getRemind_time());
        Calendar endDate = Calendar.getInstance();
        if (reminderData.getEndDate() > 0) {
            endDate.setTimeInMillis(reminderData.getEndDate());
        }
        Reminder.RepeatPattern pattern = reminderData.getRepeatPattern();
        long lastPos = calendar.getTimeInMillis();
        switch (pattern.getUnitValue()) {
            case 0: // daily
                // With an end date the loop keeps the last candidate whose difference to the end
                // is not positive, then goes back to it.
                if (reminderData.getEndDate() > 0) {
                    lastPos = calendar.getTimeInMillis();
                    while (DateTimeUtils.getMillisDiffIgnoringSeconds(calendar, endDate) <= 0) {
                        lastPos = calendar.getTimeInMillis();
                        calendar.add(Calendar.DATE, pattern.getInterval());
                    }
                    calendar.setTimeInMillis(lastPos);
                } else {
                    // With a count the last day follows directly: interval 3 and count 4 give
                    // remind_time plus 3 × 3 = 9 days.
                    calendar.add(Calendar.DATE, pattern.getInterval() * (reminderData.getRepeatCount() - 1));
                }
                return calendar.getTimeInMillis();
            case 1: // weekly
                if(pattern.getDayOfWeekFlags() == 0) {
                    LogUtils.error(LOG_TAG,  "obtainLastRepeatTime: weekly pattern.getDayOfWeekFlags() == 0" +
                            ", id: " + reminderData.getRemind_id());
                    return 0;
                }
                // hasSet lets a stop found inside the Monday-to-Saturday for loop also leave the
                // outer week loop, because a break there only exits the for loop.
                boolean hasSet = false;
                int fristDateTime;
                int weekCount = 0;
                do {
                    fristDateTime = -1;
                    if(isDayOfWeekSet(Calendar.SUNDAY, pattern.getDayOfWeekFlags())) {
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        if(calendar.getTimeInMillis() > reminderData.getRemind_time()) {
                            weekCount++;
                            if(reminderData.getEndDate() > 0) {
                                if(DateTimeUtils.getMillisDiffIgnoringSeconds(calendar, endDate) > 0) {
                                    calendar.setTimeInMillis(lastPos);
                                    // Sunday's checks sit directly in the do loop, so their breaks
                                    // end the whole search; going beyond the end date restores the
                                    // last accepted time, landing on it exactly keeps the
                                    // candidate.
                                    break;
                                }
                                if(DateTimeUtils.getMillisDiffIgnoringSeconds(calendar, endDate) == 0) {
                                    break;
                                }
                            } else {
                                // Count stop: with repeat count 3 the second occurrence after
                                // remind_time is the last one.
                                if(weekCount == (reminderData.getRepeatCount() - 1)) {
                                    break;
                                }
                            }
                            lastPos = calendar.getTimeInMillis();
                            fristDateTime = Calendar.SUNDAY;
                        }
                    }
                    for (int i = Calendar.MONDAY; i <= Calendar.SATURDAY ; i++) {
                        if(!isDayOfWeekSet(i, pattern.getDayOfWeekFlags())) {
                            continue;
                        }
                        calendar.set(Calendar.DAY_OF_WEEK, i);
                        if(calendar.getTimeInMillis() <= reminderData.getRemind_time()) {
                            continue;
                        }
                        if(fristDateTime == -1) {
                            fristDateTime = i;
                        }
                        weekCount++;
                        if(reminderData.getEndDate() > 0) {
                            if(DateTimeUtils.getMillisDiffIgnoringSeconds(calendar, endDate) > 0) {
                                calendar.setTimeInMillis(lastPos);
                                hasSet = true;
                                break;
                            }
                            if(DateTimeUtils.getMillisDiffIgnoringSeconds(calendar, endDate) == 0) {
                                hasSet = true;
                                break;
                            }
                        } else {
                            if(weekCount == (reminderData.getRepeatCount() - 1)) {
                                hasSet = true;
                                break;
                            }
                        }
                        lastPos =calendar.getTimeInMillis();
                    }
                    if (hasSet) {
                        break;
                    }
                    // Moves to the first weekday used in this week and jumps interval weeks for
                    // the next pass.
                    calendar.set(Calendar.DAY_OF_WEEK, fristDateTime);
                    calendar.add(Calendar.WEEK_OF_YEAR, pattern.getInterval());
                } while (true);
                return calendar.getTimeInMillis();
            case 2: // monthly
                if (pattern.getWeekOfMonthFlags() != 0) {
                    int dayInWeekCalendar = firstDayOfWeekIndex(pattern.getDayOfWeekFlags());
                    if(dayInWeekCalendar == 0) {
                        LogUtils.error(LOG_TAG,  "obtainLastRepeatTime: error valid pattern, pattern.getWeekOfMonthFlags() != 0" +
                                ", dayInWeekCalendar == 0, pattern.getWeekOfMonthFlags(): " +  pattern.getWeekOfMonthFlags() +
                                ", pattern.getDayOfWeekFlags(): " +  pattern.getDayOfWeekFlags() + ", reminder id: " + reminderData.getRemind_id());
                        return 0;
                    }

                    weekCount = 0;
                    // Each month's nth weekday after remind_time is counted; the stop rules match
                    // the weekly branch.
                    do {
                        int date = 0;
                        if (pattern.getWeekOfMonthFlags() > 0) {
                            date = findNthWeekdayFromStart(calendar, dayInWeekCalendar, pattern.getWeekOfMonthFlags());
                        } else {
                            date = findNthWeekdayFromEnd(calendar, dayInWeekCalendar, Math.abs(pattern.getWeekOfMonthFlags()));
                        }
                        calendar.set(Calendar.DAY_OF_MONTH, date);
                        if(calendar.getTimeInMillis() > reminderData.getRemind_time()) {
                            weekCount++;
                            if(reminderData.getEndDate() > 0) {
                                if(DateTimeUtils.getMillisDiffIgnoringSeconds(calendar, endDate) > 0) {
                                    calendar.setTimeInMillis(lastPos);
                                    break;
                                }
                                if(DateTimeUtils.getMillisDiffIgnoringSeconds(calendar, endDate) == 0) {
                                    break;
                                }
                            } else {
                                if(weekCount == (reminderData.getRepeatCount() - 1)) {
                                    break;
                                }
                            }
                            lastPos = calendar.getTimeInMillis();
                        }
                        // Reset to day 1 before adding months to keep late days from clamping.
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.add(Calendar.MONTH, pattern.getInterval());
                    } while (true);

                    return calendar.getTimeInMillis();
                } else if (pattern.getDayOfMonthFlags() != 0) {
                    weekCount = 0;
                    do {
                        // Example with count 3, day 10, first time on a 10th: that month's 10th is
                        // not after remind_time and is not counted, the next two months count 1
                        // and 2, and 2 = 3 - 1 stops on the third occurrence.
                        int dayOfMonth = pattern.getDayOfMonthFlags() < 0 ? calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + pattern.getDayOfMonthFlags() + 1 : pattern.getDayOfMonthFlags();
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        if(calendar.getTimeInMillis() > reminderData.getRemind_time()) {
                            weekCount++;
                            if(reminderData.getEndDate() > 0) {
                                if(DateTimeUtils.getMillisDiffIgnoringSeconds(calendar, endDate) > 0) {
                                    calendar.setTimeInMillis(lastPos);
                                    break;
                                }
                                if(DateTimeUtils.getMillisDiffIgnoringSeconds(calendar, endDate) == 0) {
                                    break;
                                }
                            } else {
                                if(weekCount == (reminderData.getRepeatCount() - 1)) {
                                    break;
                                }
                            }
                            lastPos = calendar.getTimeInMillis();
                        }
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.add(Calendar.MONTH, pattern.getInterval());
                    } while (true);
                    return calendar.getTimeInMillis();
                }
                else {
                    LogUtils.error(LOG_TAG,  "obtainLastRepeatTime: valid date, unit is month" +
                            ", weekOfMonthFlags == 0 && dayOfMonthFlags == 0");
                    return 0;
                }

            default:
                LogUtils.error(LOG_TAG,  "obtainLastRepeatTime invalid repeat unit: " + pattern.getUnitValue() +
                        ", reminder id: " + reminderData.getRemind_id());
        }
        return 0;
    }

    /**
     * Builds a list item with the current server time as now.
     */
    public static ReminderItem buildUIData(long userId, ReminderData reminderData) {
        return buildUIDataAt(userId, reminderData, 0);
    }

    /**
     * Creates a ReminderItem with read state, time fields and a label. The label comes from the
     * reminder's own content, then from an attached file entry returned by ReminderManager
     * (prefixed with an image, music, video or file label by extension, using the file name when
     * no text was found), and finally from the related content when still empty. An empty label is
     * logged but still set.
     */
    public static ReminderItem buildUIDataAt(long userId, ReminderData reminderData, long nowTime) {
        if (null == reminderData) {
            return null;
        }
        if (nowTime <= 0) {
            nowTime = getServerTime(userId);
        }
        ReminderItem item = new ReminderItem();
        item.setReminderData(reminderData);
        item.setRead(reminderData.isNotifyUnRead());

        if (reminderData.getRemind_time() > 0) {
            fillReminderTimeInfo(userId, item, nowTime);
        }
        String showText = null;
        // Content is stored as protobuf bytes; a parse failure is logged and leaves the label to
        // the later sources.
        if(reminderData.getContent() != null) {
            Content content = null;
            try {
                content = Content.parseFrom(reminderData.getContent());
                showText = obtainContentStr(false, content);
            } catch (InvalidProtocolBufferException e) {
                LogUtils.error(LOG_TAG,  "obtainUIData: Content.parseFrom(data.getContent()) error " + e.getMessage());
            }
        }

        // An entry counts only when it has a message unique id.
        ReminderFileManager.FileData info = ReminderManager.getInstance().queryFileData(userId, reminderData.getRemind_id());
        if(info != null && !TextUtils.isEmpty(info.getMessageUniqueId())) {
            try {
                String filePath = info.getFilePath();
                String fileName = FileUtil.getFileName(filePath);
                String extName = FileTypeUtils.getFileExtension(fileName);
                if(TextUtils.isEmpty(showText)) {
                    showText = fileName;
                }
                // The type prefix is added even when the text came from the content, so the result
                // is the type label, a space, then that text.
                if (FileTypeUtils.isImage(extName)) {
                    showText =  MyApplication.getInstance4().getString(R.string.str_image) + " " + showText;
                } else if (FileTypeUtils.isMusic(extName)) {
                    showText =  MyApplication.getInstance4().getString(R.string.str_music) + " " + showText;
                } else if (FileTypeUtils.isVideo(extName)) {
                    showText =  MyApplication.getInstance4().getString(R.string.str_video) + " " + showText;
                } else {
                    showText =  MyApplication.getInstance4().getString(R.string.str_file) + " " + showText;
                }
            } catch (Exception e) {
                LogUtils.warn(LOG_TAG,  "obtainUIData: get from uploading exception: " + e.getMessage());
            }
        }
        // Related content is used only when nothing else produced text.
        if(TextUtils.isEmpty(showText) && reminderData.getRelative_content() != null) {
            Content content = null;
            try {
                content = Content.parseFrom(reminderData.getRelative_content());
                showText = obtainContentStr(false, content);
            } catch (InvalidProtocolBufferException e) {
                LogUtils.error(LOG_TAG,  "obtainUIData: Content.parseFrom(data.getRelative_content()) error " + e.getMessage());
            }
        }
        if(TextUtils.isEmpty(showText)) {
            LogUtils.error(LOG_TAG,  "obtainUIData: error TextUtils.isEmpty(showText)");
        }
        item.setLabel(showText);
        return item;
    }

    /**
     * Opens file browsing through MediaPicker and passes the chosen paths to onFilesSelected; a
     * denied permission is only logged, so the listener hears nothing.
     */
    public static void selectFile(@NonNull Context context, @NonNull MediaSelectListener callback) {
        if(context == null || callback == null) {
            LogUtils.error(LOG_TAG,  "selectFile: error context == null || callback == null");
            return;
        }
        MediaPicker.browseFilesWithPermission(context, true, new MediaPicker.FileSelectCallback() {
            @Override
            public void onFileSelected(List<String> path) {
                callback.onFilesSelected(path);
            }

            @Override
            public void onPermissionDenied() {
                LogUtils.error(LOG_TAG,  "selectFile onFailed");
            }
        });
    }

    /**
     * Opens the media album; a selection reaches onMediaSelected, a denied permission calls
     * onMediaSelected with null, and cancelling calls nothing, so listeners must accept a null
     * list.
     */
    public static void selectMediaFromAlbum(@NonNull Context context, @NonNull MediaSelectListener callback) {
        if(context == null || callback == null) {
            LogUtils.error(LOG_TAG,  "selectMediaFromAlbum: error context == null || callback == null");
            return;
        }
        MediaPicker.pickMedia(context, true, new MediaPicker.VideoSelectCallback() {
            @Override
            public void onVideosSelected(List<VideoImageBean> r) {
                callback.onMediaSelected(r);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onPermissionDenied() {
                LogUtils.error(LOG_TAG,  "selectMediaFromAlbum onFailed: MediaSelectUtil.selectMediaWithAlbum");
              callback.onMediaSelected(null);
            }
        });
    }

    /**
     * Camera capture follows the same rules as selectMediaFromAlbum: results and permission denial
     * both go to onMediaSelected, the latter with null.
     */
    public static void selectMediaFromCamera(@NonNull Activity activity, @NonNull MediaSelectListener callback) {
        if(activity == null || callback == null) {
            LogUtils.error(LOG_TAG,  "selectMediaFromCamera: error context == null || callback == null");
            return;
        }
        MediaPicker.takePhoto(activity, new MediaPicker.VideoSelectCallback() {
            @Override
            public void onVideosSelected(List<VideoImageBean> list) {
                callback.onMediaSelected(list);
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onPermissionDenied() {
                LogUtils.error(LOG_TAG,  "selectMediaFromCamera onFailed: MediaSelectUtil.selectMediaWithCamera");
                callback.onMediaSelected(null);
            }
        });
    }

    /**
     * Callback for the selectors above: file browsing reports paths through onFilesSelected, album
     * and camera report through onMediaSelected, possibly with null after a denied permission;
     * none of these selectors calls onCancelled2.
     */
    public interface MediaSelectListener {

        void onFilesSelected(List<String> path);

        void onMediaSelected(List<VideoImageBean> mediaPath);

        void onCancelled2();
    }

    /**
     * Converts protobuf content to ImContentData and returns the text half of buildContentPair;
     * null input, a null pair or any exception gives null.
     */
    public static String obtainContentStr(boolean topicTitle, Content relative_content) {
        if (relative_content == null) {
            LogUtils.error(LOG_TAG,  "obtainContentStr: error content == null");
            return null;
        }
        String showText = null;
        try {
            ImContentData imContentData = convertToImContentData(relative_content, null);
            Pair<Boolean, String> pair = buildContentPair(topicTitle, imContentData, null);
            if(pair != null) {
                showText = pair.second;
            }
        } catch (Exception e) {
            LogUtils.error(LOG_TAG,  "obtainContentStr: parse imcontent data exception " + e.getMessage());
        }

        return showText;
    }

    /**
     * Returns whether the display time (or remind_time when none) is today, with its formatted
     * text; null for null data and (false, null) when no time is set.
     */
    public static Pair<Boolean, String> buildReminderTimePair(long userId, @NonNull ReminderData reminderData, long nowTime) {
        if (reminderData == null) {
            return null;
        }
        if (reminderData.getRemind_time() == 0) {
            return new Pair<>(false, null);
        }

        long reminderTime = reminderData.getShowReminderTime() == 0 ?
                reminderData.getRemind_time() : reminderData.getShowReminderTime();

        boolean isSameDate = CooldownFormatter.isToday(reminderTime, nowTime);
        String timeStr = formatReminderTime(userId, reminderTime, nowTime);
        return new Pair<>(isSameDate, timeStr);
    }

    public static int toDayOfWeekFlag(int dayOfWeek) {
        if(dayOfWeek == 1) {
            return 64;
        }
        return (1 << (dayOfWeek - 2));
    }

    /**
     * Builds a short label for the first message only. The first element is true only when an
     * unknown type has no caption and the file name is returned; every other result has false.
     * Null comes back when there is no message.
     */
    public static Pair<Boolean, String> buildContentPair(boolean topicTitle, ImContentData imContentData, DefaultImplMessage.ExtendDataBean extendDataBean) {
        if (imContentData == null) {
            LogUtils.error(LOG_TAG,  "obtainContentStr: error imContentData == null");
            return null;
        }

        Resources resources = MyApplication.getInstance4().getResources();

        String showText = null;

        if (imContentData.getData() != null && imContentData.getData().getContent() != null && !imContentData.getData().getContent().isEmpty()) {
            ImContentData.DataBean.MessagesBean messageBean = imContentData.getData().getContent().get(0);
            String context = messageBean.getCaptionBean() != null ? messageBean.getCaptionBean().getContent() : null;
            // A call state, when present, replaces the caption; FINISHED, CANCELLED, REJECTED,
            // TIME_OUT and BUSY get their own texts and other states become empty.
            if(messageBean.getState() != null) {
                switch (messageBean.getState()) {
                    case FINISHED: {
                        context = MyApplication.getInstance4().getString(R.string.macall_call);
                    }
                    break;

                    case CANCELLED:
                        context = MyApplication.getInstance4().getString(R.string.macall_call_cancel);
                        break;

                    case REJECTED:
                        context = MyApplication.getInstance4().getString(R.string.macall_call_declined_in);
                        break;

                    case TIME_OUT:
                        context = MyApplication.getInstance4().getString(R.string.macall_call_timeout);
                        break;

                    case BUSY:
                        context = MyApplication.getInstance4().getString(R.string.macall_call_busy);
                        break;
                    default:
                        context = "";
                }
            }
            // Plain types set a label here and are completed after the switch; text, poll,
            // combined, lottery and unknown types return directly.
            switch (messageBean.getType()) {
                case "AudioCall":
                    showText = MyApplication.getInstance4().getString(R.string.str_audio_call);
                    break;
                case "VideoCall":
                    showText = MyApplication.getInstance4().getString(R.string.str_video_call);
                    break;

                case "image":
                    showText = MyApplication.getInstance4().getString(R.string.str_image);
                    break;
                case "audio":
                    showText = MyApplication.getInstance4().getString(R.string.str_audio);
                    break;
                case "music":
                    showText = MyApplication.getInstance4().getString(R.string.str_music);
                    break;
                case "video":
                    showText = MyApplication.getInstance4().getString(R.string.str_video);
                    break;
                case "file": {
                    showText = MyApplication.getInstance4().getString(R.string.str_file);
                }
                break;
                case "text":
                    // Text messages show their raw content with no type label.
                    return new Pair<>(false, messageBean.getContent());
                case "sticker":
                    showText = MyApplication.getInstance4().getString(R.string.str_sticker);
                    break;
                case "location":

                    showText = MyApplication.getInstance4().getString(R.string.str_location);
                    break;
                case "card":
                    showText = MyApplication.getInstance4().getString(R.string.str_business_card);
                    // Business cards put the value of getNike after the label instead of the
                    // caption.
                    context = messageBean.getNike();
                    break;

                case "poll": {
                    showText = MyApplication.getInstance4().getString(R.string.str_poll) + messageBean.getDesc();
                    return new Pair<>(false, showText);
                }

                case "combined": {
                    // Produces "[" + the chat history text + "]" and, when extendDataBean is
                    // given, a space and the message count text; obtainContentStr passes null, so
                    // only the bracketed part appears there.
                    String totalCount = resources.getString(R.string.chat_history) +"]";
                    if(extendDataBean != null) {
                        totalCount += " " + resources.getString(R.string.privacy_messages, "" + extendDataBean.combinedTotalCount);
                    } else {
                        LogUtils.error(LOG_TAG, "obtainContentStr: error MsgInnerType.combined extendDataBean == null");
                    }
                    showText = "[" + totalCount;
                    return new Pair<>(false, showText);
                }
                case "lottery": {
                    showText = MyApplication.getInstance4().getString(R.string.lottery_message_name) + messageBean.getLotteryTitle();
                    return new Pair<>(false, showText);
                }
                default:
                    // Unknown types use a non-empty caption; otherwise the file name is returned
                    // with true so callers can tell it is a fallback.
                    if (messageBean.getCaptionBean() != null && !TextUtils.isEmpty(messageBean.getCaptionBean().getContent())) {
                        showText = messageBean.getCaptionBean().getContent();
                        return new Pair<>(false, showText);
                    }
                    LogUtils.warn(LOG_TAG, "obtainContentStr: warning non text type && messageBean.getCaptionBean() == null" +
                            ", type: " + messageBean.getType() + ", will use file name");
                    return new Pair<>(true, messageBean.getFileName());
            }
            // For list labels the type label is followed by a space and the caption or call text,
            // else the file name; with topicTitle only that extra text is returned, without the
            // type label.
            if (!topicTitle) {
                if (TextUtils.isEmpty(context)) {
                    context = messageBean.getFileName();
                }
                if (!TextUtils.isEmpty(context)) {
                    showText += " " + context;
                }
            } else {
                showText = context;
            }
        } else {
            LogUtils.error(LOG_TAG,  "obtainContentStr: imContentData data error" +
                    ", imContentData: " + imContentData);
            return null;
        }
        return new Pair<>(false, showText);
    }

    /**
     * Wraps ImMessageUtils.fromProtoContent and, for CALL content, copies call state, id and
     * duration into the first message and sets its type to "AudioCall", which buildContentPair
     * maps to the audio call label with the call state text.
     */
    public static ImContentData convertToImContentData(@NonNull Content content, ImContentData.SourceDataBean sourceDataBean) {
        ImContentData imContentData = ImMessageUtils.fromProtoContent(content, sourceDataBean, null);
        if (imContentData == null) {
            LogUtils.error(LOG_TAG,  "pb2ImContentData: MsgHandleUtils.pb2ImContentData == null");
            return null;
        }
        // Only CALL content with at least one message gets these call fields; other content is
        // returned as converted.
        if (imContentData.getData() != null && imContentData.getData().getContent() != null && !imContentData.getData().getContent().isEmpty() && content.getDataCase() == Content.DataCase.CALL) {
            ImContentData.DataBean.MessagesBean messageBean = imContentData.getData().getContent().get(0);
            messageBean.setState(content.getCall().getCallState());
            messageBean.setCall_id(content.getCall().getCallId());
            messageBean.setDuration(content.getCall().getDuration());
            messageBean.setType("AudioCall");
        }
        return imContentData;
    }

    /**
     * Inverse of convertToImContentData: AudioCall or VideoCall messages with a state become a
     * Content holding only a Call with state, id and duration, replacing the generic conversion;
     * input without a first message returns null even if the generic conversion succeeded.
     */
    public static Content convertToContent(ImContentData imContentData) {
        Content relativeContent = ImMessageUtils.toProtoContent(imContentData);
        if(relativeContent == null) {
            LogUtils.warn(LOG_TAG, "imContentData2Pb: relativeContent == null, will try call datas..");
        }
        // A null generic result is only logged; the call case below can still build the content.
        if(imContentData != null && imContentData.getData() != null && imContentData.getData().getContent() != null && (imContentData.getData().getContent().size() != 0) &&
                imContentData.getData().getContent().get(0) != null) {
            ImContentData.DataBean.MessagesBean messageBean = imContentData.getData().getContent().get(0);
            if((messageBean.getType().equals("AudioCall") || messageBean.getType().equals("VideoCall")) && messageBean.getState() != null) {
                Call call = Call.newBuilder().setCallState(messageBean.getState()).setCallId(messageBean.getCall_id()).setDuration(messageBean.getDuration()).build();
                relativeContent = Content.newBuilder().setCall(call).build();
            }
        } else {
            LogUtils.error(LOG_TAG,  "imContentData2Pb: invalid imContentData");
            return null;
        }
        return relativeContent;
    }

    /**
     * Computes the next snooze alert time. With a snooze interval it steps from the stored next
     * snooze time (raised to the base time if older) in snooze-minute steps until past now and
     * remind_time, and adds one more step if the result equals the stored snooze or repeat time.
     * Without a snooze interval the valid time itself is the single alert, returned only if new
     * and not yet notified. Returns 0 when snoozing is over or not set.
     */
    public static long getNextSnoozeTime(@NonNull ReminderData reminderData, long nowTime) {
        if (reminderData == null) {
            return 0;
        }
        if (reminderData.getRemind_time() == 0) {
            return 0;
        }
        if (reminderData.getSnooze() <= 0 && reminderData.getValidTime() <= 0) {
            return 0;
        }
        long nextSnoozeTime = reminderData.getNextSnoozeTime();
        long timeByUserSetting = reminderData.getValidTime() > 0 ? reminderData.getValidTime() : reminderData.getRemind_time();
        // The base is the valid time when set, else remind_time; a stored next snooze time at or
        // before it restarts from the base.
        if (nextSnoozeTime <= timeByUserSetting) {
            nextSnoozeTime = timeByUserSetting;
        }
        if (reminderData.getSnooze() > 0) {
            //step 1: stop after 5 snooze intervals
            int attempts = 0;
            // Same five-step limit as needsNotify: if five snooze steps from the base do not reach
            // now, or reach only a time already notified, snoozing is over. Example: snooze 10,
            // base 9:00, now 9:25: the steps stop at 9:30 after three, so snoozing continues.
            while (timeByUserSetting < nowTime) {
                timeByUserSetting = timeByUserSetting + reminderData.getSnooze() * 60 * 1000;
                attempts++;
                if( attempts == 5) {
                    break;
                }
            }
            if(attempts == 5 && (timeByUserSetting < nowTime || timeByUserSetting <= reminderData.getLastSnoozeNotifyTime())) {
                return 0;
            }
            //step 2: check snooze time
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(nextSnoozeTime);
            Calendar nowData = Calendar.getInstance();
            nowData.setTimeInMillis(nowTime);

            if(nextSnoozeTime < nowTime) {
                if(calendar.get(Calendar.YEAR) == nowData.get(Calendar.YEAR)) {
                    calendar.set(Calendar.DAY_OF_YEAR, nowData.get(Calendar.DAY_OF_YEAR));
                } else {
                    calendar.set(Calendar.DAY_OF_YEAR, nowData.get(Calendar.DAY_OF_YEAR));
                    calendar.set(Calendar.YEAR, nowData.get(Calendar.YEAR));
                }
            }

            // In the example, with nothing stored, 9:00 advances to 9:10, 9:20 and 9:30, the first
            // time after now and remind_time.
            while (nextSnoozeTime <= nowTime || nextSnoozeTime <= reminderData.getRemind_time()) {
                nextSnoozeTime = nextSnoozeTime + reminderData.getSnooze() * 60 * 1000;
            }
            // Skipping a time equal to the stored snooze or repeat time keeps successive calls
            // moving and keeps a snooze off the repeat alert's time.
            return nextSnoozeTime != reminderData.getNextSnoozeTime() && nextSnoozeTime != reminderData.getNextRepeatTime() ?
                    nextSnoozeTime : nextSnoozeTime + reminderData.getSnooze() * 60 * 1000;
        } else {
            // A valid time already stored as next snooze, or not after the last notification,
            // yields nothing new.
            if(nextSnoozeTime == reminderData.getNextSnoozeTime() || nextSnoozeTime <= reminderData.getLastSnoozeNotifyTime()) {
                return 0;
            }
            // Before any notification, a valid time already in the past is dropped.
            if(reminderData.getLastSnoozeNotifyTime() == 0) {
                if(nextSnoozeTime < nowTime) {
                    return 0;
                }
            }
            return nextSnoozeTime;
        }
    }

    /**
     * True when snooze minutes or valid time differ; the same object means false and exactly one
     * null means true.
     */
    public static boolean isSnoozeChanged(@NonNull ReminderData newReminder, @NonNull ReminderData oldReminder) {
        if(newReminder == oldReminder) {
            return false;
        }
        if(newReminder == null && oldReminder != null) {
            return true;
        }
        if(newReminder != null && oldReminder == null) {
            return true;
        }
        if(newReminder.getSnooze() != oldReminder.getSnooze() ) {
            return true;
        }
        if(newReminder.getValidTime() != oldReminder.getValidTime()) {
            return true;
        }
        return false;
    }

    /**
     * Resyncs repeat and snooze state after remind_time has been changed. Patterns other than
     * weekly are re-anchored to the new date, an end date before remind_time is moved up to it,
     * and the stored next repeat time, remaining count, valid time and snooze times are reset
     * before being recomputed.
     */
    public static void updateRepeatAfterRemindTimeChanged(@NonNull ReminderData reminderData, long nowTime) {
        if (reminderData == null || reminderData.getRemind_time() <= 0 || nowTime <= 0) {
            LogUtils.error(LOG_TAG,  "updateRepeatAfterRemindTimeChanged: error data == null" +
                    " || data.getRemind_time() <= 0 || nowTime <= 0");
            return;
        }
        Reminder.RepeatPattern pattern = reminderData.getRepeatPattern();
        if (pattern != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(reminderData.getRemind_time());
            // Weekly patterns keep their weekday mask; others take their week-of-month or
            // day-of-month from the new remind_time while keeping the sign that says whether
            // counting is from the start or the end.
            if(pattern.getUnitValue() != 1) {
                Reminder.RepeatPattern.Builder builder = Reminder.RepeatPattern.newBuilder(pattern);
                if (pattern.getWeekOfMonthFlags() != 0) {
                    if(pattern.getWeekOfMonthFlags() > 0) {
                        // The forward count becomes the week flag, e.g. a third Wednesday gives 3;
                        // the weekday mask below is replaced by that single day.
                        builder.setWeekOfMonthFlags(getWeekOfMonthForward(calendar).first);
                    } else {
                        builder.setWeekOfMonthFlags(-getWeekOfMonthBackward(calendar).first);
                    }
                    builder.setDayOfWeekFlags(toDayOfWeekFlag(calendar.get(Calendar.DAY_OF_WEEK)));
                } else {
                    if(pattern.getDayOfMonthFlags() != 0) {
                        if(pattern.getDayOfMonthFlags() > 0) {
                            builder.setDayOfMonthFlags(calendar.get(Calendar.DAY_OF_MONTH));
                        } else {
                            // Distance from the month's end, negated: the 29th of a 31-day month
                            // gives -(31 - 29 + 1) = -3, which the schedule methods turn back into
                            // 31 - 3 + 1 = 29.
                            int dayEndCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) + 1;
                            builder.setDayOfMonthFlags(-dayEndCount);
                        }
                    } else {
                        LogUtils.error(LOG_TAG,  "updateRepeatAfterRemindTimeChanged: error invalid repeat ");
                    }

                }
                reminderData.setRepeatPattern(builder.build());
            }
        }
        // An end date earlier than the new remind_time is moved onto remind_time.
        if(reminderData.getEndDate() > 0 && reminderData.getRemind_time() > reminderData.getEndDate()) {
            reminderData.setEndDate(reminderData.getRemind_time());
        }
        // Clearing the stored next time first matters: computeNextRepeatTime would otherwise start
        // from the old schedule and pass over a candidate equal to it. The remaining count
        // restarts at the full repeat count for a similar reason, since a stored count of 0 ends
        // the search.
        reminderData.setNextRepeatTime(0);
        reminderData.setRemainingRepeatCount(reminderData.getRepeatCount());

        reminderData.setNextRepeatTime(ReminderUtils.getNextRepeatTime(reminderData, nowTime));

        // With snooze, snoozing counts from the new remind_time; without it, the valid time is
        // cleared.
        if (reminderData.getSnooze() > 0) {
            reminderData.setValidTime(reminderData.getRemind_time());
        } else {
            reminderData.setValidTime(0);
        }
        // Snooze state is cleared before recomputing because getNextSnoozeTime reads the stored
        // next snooze and last notify times.
        reminderData.setNextSnoozeTime(0);
        reminderData.setLastSnoozeNotifyTime(0);
        reminderData.setNextSnoozeTime(ReminderUtils.getNextSnoozeTime(reminderData, nowTime));
    }
}
