package com.dorlalor.im.chat.group.search.calendar;

import com.im.main.CurrentUser;
import com.im.search.chat.calendar.DateUtils2;
import com.zenlenix.database.message.searchbytime.MsgBeanForTime;
import com.zenlenix.database.search.SearchApi;
import com.zenlenix.utils.ApplicationUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pages a CalendarView through the months of one chat. The days that have messages are read once,
 * off the main thread, from the search index; until then isInitialized is false and nothing is
 * shown. Paging never goes past the current month.
 */
public class CalendarController {
    private static final int DAYS_IN_WEEK = 7;

    private final CalendarCallback callback;
    private final String chatDialogID;
    private final Set<Long> messageDays = new HashSet<>();
    private final Calendar currentMonth = Calendar.getInstance();
    private List<CalendarDay> days = new ArrayList<>();
    private CalendarDay selectedDay;
    private volatile boolean initialized;

    public CalendarController(CalendarCallback callback, String chatDialogID) {
        this.callback = callback;
        this.chatDialogID = chatDialogID;
        DateUtils2.truncateToDay(currentMonth);
        currentMonth.set(Calendar.DAY_OF_MONTH, 1);
        new Thread(this::loadMessageDays, "CalendarController").start();
    }

    private void loadMessageDays() {
        Map<String, MsgBeanForTime> map = SearchApi.getInstance(CurrentUser.getUserId()).getMsgExistDateMap(chatDialogID);
        Set<Long> loaded = new HashSet<>();
        if (map != null) {
            for (String key : map.keySet()) {
                // Keys are epoch millis; each is kept as the start of its day.
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(DateUtils2.parseLongOrZero(key));
                DateUtils2.truncateToDay(day);
                loaded.add(day.getTimeInMillis());
            }
        }
        ApplicationUtil.getMainHandler().post(() -> {
            messageDays.clear();
            messageDays.addAll(loaded);
            initialized = true;
            render();
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public List<CalendarDay> getDays() {
        return days;
    }

    public Calendar getCurrentMonth() {
        return currentMonth;
    }

    public void selectDay(CalendarDay day) {
        if (selectedDay != null) {
            selectedDay.setSelected(false);
        }
        day.setSelected(true);
        selectedDay = day;
    }

    public void previousMonth() {
        moveBy(Calendar.MONTH, -1);
    }

    public void nextMonth() {
        moveBy(Calendar.MONTH, 1);
    }

    public void previousYear() {
        moveBy(Calendar.YEAR, -1);
    }

    public void nextYear() {
        moveBy(Calendar.YEAR, 1);
    }

    private void moveBy(int field, int amount) {
        currentMonth.add(field, amount);
        // A step past the current month stops at the current month.
        Calendar thisMonth = Calendar.getInstance();
        DateUtils2.truncateToDay(thisMonth);
        thisMonth.set(Calendar.DAY_OF_MONTH, 1);
        if (currentMonth.after(thisMonth)) {
            currentMonth.setTimeInMillis(thisMonth.getTimeInMillis());
        }
        render();
    }

    /**
     * Builds whole weeks around the current month: leading cells from the previous month up to the
     * locale's first day of the week, trailing cells up to the end of the last week.
     */
    private void render() {
        if (!initialized) {
            return;
        }
        List<CalendarDay> cells = new ArrayList<>();
        Calendar cursor = (Calendar) currentMonth.clone();
        int lead = (cursor.get(Calendar.DAY_OF_WEEK) - cursor.getFirstDayOfWeek() + DAYS_IN_WEEK) % DAYS_IN_WEEK;
        cursor.add(Calendar.DAY_OF_MONTH, -lead);
        int total = lead + currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        total = (total + DAYS_IN_WEEK - 1) / DAYS_IN_WEEK * DAYS_IN_WEEK;
        Calendar today = Calendar.getInstance();
        for (int i = 0; i < total; i++) {
            CalendarDay day = new CalendarDay((Calendar) cursor.clone());
            day.setToday(DateUtils2.isSameDay(cursor, today));
            day.setSelectable(messageDays.contains(cursor.getTimeInMillis()));
            if (selectedDay != null && DateUtils2.isSameDay(cursor, selectedDay.getDate())) {
                day.setSelected(true);
                selectedDay = day;
            }
            callback.setChatCalendarTextColor(day);
            cells.add(day);
            cursor.add(Calendar.DAY_OF_MONTH, 1);
        }
        days = cells;
        callback.showMonth(currentMonth, days);
        Calendar next = (Calendar) currentMonth.clone();
        next.add(Calendar.MONTH, 1);
        callback.updateNextButton(next);
    }
}
