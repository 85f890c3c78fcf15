package com.im.setting.reminder.utils;

import static org.junit.Assert.assertEquals;

import com.im.common.network.tcp.TcpClient;
import com.im.setting.reminder.data.ReminderData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import im.content.Reminder;

/**
 * The rules behind a reminder's due times: the next time of a repeat (every n days, chosen
 * weekdays, a day counted from the month end, the nth weekday of the month, an end date), the end
 * of a counted series, and whether the first time, a repeat or a snooze is due now.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderRepeatRuleTest {

    private static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    private static ReminderData reminder(long remindTime, Reminder.RepeatPattern.Unit unit, int interval,
                                         int dayOfWeek, int dayOfMonth, int weekOfMonth) {
        ReminderData data = new ReminderData();
        data.setRemind_time(remindTime);
        data.setRepeatPattern(Reminder.RepeatPattern.newBuilder().setUnit(unit).setInterval(interval)
                .setDayOfWeekFlags(dayOfWeek).setDayOfMonthFlags(dayOfMonth).setWeekOfMonthFlags(weekOfMonth).build());
        return data;
    }

    @Test(timeout = 10_000)
    public void nextDueTimeFollowsTheRule() {
        long now = at(2026, Calendar.DECEMBER, 18, 10);
        ReminderData everyTwoDays = reminder(at(2026, Calendar.DECEMBER, 15, 9), Reminder.RepeatPattern.Unit.DAILY, 2, 0, 0, 0);
        assertEquals(at(2026, Calendar.DECEMBER, 19, 9), ReminderUtils.getNextRepeatTime(everyTwoDays, now));
        everyTwoDays.setEndDate(at(2026, Calendar.DECEMBER, 19, 8));
        assertEquals(0, ReminderUtils.getNextRepeatTime(everyTwoDays, now));

        // Mondays and Fridays (flags 1 | 16), set on Monday 14 December
        ReminderData mondayFriday = reminder(at(2026, Calendar.DECEMBER, 14, 9), Reminder.RepeatPattern.Unit.WEEKLY, 1, 1 | 16, 0, 0);
        assertEquals(at(2026, Calendar.DECEMBER, 18, 9),
                ReminderUtils.getNextRepeatTime(mondayFriday, at(2026, Calendar.DECEMBER, 15, 10)));
        assertEquals(at(2026, Calendar.DECEMBER, 21, 9),
                ReminderUtils.getNextRepeatTime(mondayFriday, at(2026, Calendar.DECEMBER, 19, 10)));

        // the last day of every month, set on 31 January: February has 28 days
        ReminderData lastDay = reminder(at(2027, Calendar.JANUARY, 31, 9), Reminder.RepeatPattern.Unit.MONTHLY, 1, 0, -1, 0);
        assertEquals(at(2027, Calendar.FEBRUARY, 28, 9),
                ReminderUtils.getNextRepeatTime(lastDay, at(2027, Calendar.FEBRUARY, 1, 10)));

        // the second Tuesday (flag 2) of every month, set on Tuesday 8 December
        ReminderData secondTuesday = reminder(at(2026, Calendar.DECEMBER, 8, 9), Reminder.RepeatPattern.Unit.MONTHLY, 1, 2, 0, 2);
        assertEquals(at(2027, Calendar.JANUARY, 12, 9),
                ReminderUtils.getNextRepeatTime(secondTuesday, at(2026, Calendar.DECEMBER, 9, 10)));
    }

    @Test(timeout = 10_000)
    public void aCountedSeriesEndsAfterItsLastTimeWhateverTheUnit() {
        // three times each: the first at the set time, then two repeats
        ReminderData daily = reminder(at(2026, Calendar.DECEMBER, 15, 9), Reminder.RepeatPattern.Unit.DAILY, 1, 0, 0, 0);
        daily.setRepeatCount(3);
        assertEquals(1, ReminderUtils.getRemainingRepeatCount(daily, at(2026, Calendar.DECEMBER, 16, 10)));
        assertEquals(0, ReminderUtils.getRemainingRepeatCount(daily, at(2026, Calendar.DECEMBER, 17, 10)));

        ReminderData secondTuesday = reminder(at(2026, Calendar.DECEMBER, 8, 9), Reminder.RepeatPattern.Unit.MONTHLY, 1, 2, 0, 2);
        secondTuesday.setRepeatCount(3);
        assertEquals(1, ReminderUtils.getRemainingRepeatCount(secondTuesday, at(2027, Calendar.JANUARY, 13, 10)));
        assertEquals(0, ReminderUtils.getRemainingRepeatCount(secondTuesday, at(2027, Calendar.FEBRUARY, 10, 10)));

        ReminderData lastDay = reminder(at(2027, Calendar.JANUARY, 31, 9), Reminder.RepeatPattern.Unit.MONTHLY, 1, 0, -1, 0);
        lastDay.setRepeatCount(3);
        assertEquals(2, ReminderUtils.getRemainingRepeatCount(lastDay, at(2027, Calendar.FEBRUARY, 10, 10)));
        assertEquals(0, ReminderUtils.getRemainingRepeatCount(lastDay, at(2027, Calendar.APRIL, 1, 10)));
        lastDay.setRemainingRepeatCount(0);
        assertEquals(0, ReminderUtils.getNextRepeatTime(lastDay, at(2027, Calendar.APRIL, 1, 10)));
    }

    @Test(timeout = 10_000)
    public void aSeriesMissingNowsMonthOrOfOneTimeStillEnds() {
        // the 15th of every second month from January: by 20 December six of eight have passed
        ReminderData everyOtherMonth = reminder(at(2026, Calendar.JANUARY, 15, 9), Reminder.RepeatPattern.Unit.MONTHLY, 2, 0, 15, 0);
        everyOtherMonth.setRepeatCount(8);
        assertEquals(2, ReminderUtils.getRemainingRepeatCount(everyOtherMonth, at(2026, Calendar.DECEMBER, 20, 10)));

        // Mondays, one time only: the last time is the set time
        ReminderData once = reminder(at(2026, Calendar.DECEMBER, 14, 9), Reminder.RepeatPattern.Unit.WEEKLY, 1, 1, 0, 0);
        once.setRepeatCount(1);
        assertEquals(at(2026, Calendar.DECEMBER, 14, 9), ReminderUtils.getLastRepeatTime(once));
    }

    @Test
    public void whatIsDueNow() {
        long now = TcpClient.getInstance(0).getServerTime();                       // the app's clock
        ReminderData first = new ReminderData();
        first.setRemind_time(now - now % 60_000);                                  // due within this minute
        assertEquals(0, ReminderUtils.getNotifyState(0, first, now, null));          // the first time

        ReminderData repeat = new ReminderData();
        repeat.setRemind_time(now - 86_400_000L);
        repeat.setReminded(true);
        repeat.setNextRepeatTime(now - 1000);
        assertEquals(1, ReminderUtils.getNotifyState(0, repeat, now, null));         // a repeat
        repeat.setValidTime(now + 3_600_000L);
        assertEquals(-1, ReminderUtils.getNotifyState(0, repeat, now, null));        // put off until later

        ReminderData snoozed = new ReminderData();
        snoozed.setRemind_time(now - 86_400_000L);
        snoozed.setReminded(true);
        snoozed.setNextSnoozeTime(now - 1000);
        assertEquals(2, ReminderUtils.getNotifyState(0, snoozed, now, null));        // a snooze
        snoozed.setCompleted(true);
        assertEquals(-1, ReminderUtils.getNotifyState(0, snoozed, now, null));

        // snoozing every 15 minutes from 09:00: at 09:50 the last slot was 09:45
        ReminderData every15 = new ReminderData();
        every15.setRemind_time(at(2026, Calendar.DECEMBER, 15, 9));
        every15.setSnooze(15);
        assertEquals(at(2026, Calendar.DECEMBER, 15, 9) + 45 * 60_000L,
                ReminderUtils.getNextSnoozeAfter(every15, at(2026, Calendar.DECEMBER, 15, 9) + 50 * 60_000L));
    }
}
