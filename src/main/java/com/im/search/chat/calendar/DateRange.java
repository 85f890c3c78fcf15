/*
 * Holds an inclusive date range as two CalendarDay objects owned by the range. add grows the range
 * outward or restarts it as one day, markInRange tests a day against it and marks matching
 * endpoints selected, and the checks tell whether both ends are set and whether both are selected.
 */
package com.im.search.chat.calendar;

/**
 * 日历范围类
 * 包含日期范围起始和结束日期
 */
public class DateRange {
    private CalendarDay start;  //开始日期
    private CalendarDay end;  //结束日期

    /**
     * @return 返回起始日期
     */
    public CalendarDay getStart() {
        return start;
    }

    /**
     * @return 返回结束日期
     */
    public CalendarDay getEnd() {
        return end;
    }

    /**
     * @return 判断是否都已选择
     */
    public boolean isBothValid() {
        // Stricter than hasBothDates: both ends must also carry the selected flag.
        return start != null && end != null && start.isSelected() && end.isSelected();
    }

    /**
     * @param calendar
     * @return 判断该天与起始时间相同
     */
    public boolean isSameAsStart(CalendarDay calendar) {
        return start != null && DateUtils2.isSameDay(calendar.getDate(), start.getDate());
    }


    /**
     * @param calendar
     * @return 判断该天与结束时间相同
     */
    public boolean isSameAsEnd(CalendarDay calendar) {
        return end != null && DateUtils2.isSameDay(calendar.getDate(), end.getDate());
    }

    /**
     * @param calendar
     * @return 标记天是否在范围内
     */
    public boolean markInRange(CalendarDay calendar) {
        // Endpoint matches are by calendar day, so these days are marked selected whatever their
        // time of day.
        boolean isSameAsStart = isSameAsStart(calendar);
        boolean isSameAsEnd = isSameAsEnd(calendar);
        if (isSameAsStart) {
            calendar.setSelected(true);
        } else if (isSameAsEnd) {
            calendar.setSelected(true);
        }
        // Inclusive test: true for a day strictly between the ends or on the same day as either
        // end, and false until both ends exist.
        return start != null && end != null && (calendar.getDate().after(start.getDate()) && calendar.getDate().before(end.getDate()) || isSameAsStart || isSameAsEnd);
    }

    public boolean isSingleDay() {
        return start != null && end != null && DateUtils2.isSameDay(start.getDate(), end.getDate());
    }

    /**
     * @return 判断起始结束都设置了值
     */
    public boolean hasBothDates() {
        return start != null && end != null;
    }

    /**
     * 清除起始与结束时间
     */
    public void clear() {
        start = null;
        end = null;
    }

    /**
     * 添加日历
     * @param calendar 日历
     */
    public void add(CalendarDay calendar) {
        // For a range of 5–10, adding 3 gives 3–10, adding 12 gives 5–12, and adding 7 restarts it
        // as 7–7.
        if (start == null && end == null) {
            setStart(calendar);
            setEnd(calendar);
        } else if (calendar.getDate().before(start.getDate())) {
            setStart(calendar);
        } else if (calendar.getDate().after(end.getDate())) {
            setEnd(calendar);
        } else {
            setStart(calendar);
            setEnd(calendar);
        }
    }

    public void setStart(CalendarDay calendar) {
        // Keeps its own CalendarDay and fills it through copyFrom instead of storing the argument
        // itself.
        if (this.start == null) {
            this.start = new CalendarDay();
        }
        this.start.copyFrom(calendar);
    }

    public void setEnd(CalendarDay calendar) {
        if (this.end == null) {
            this.end = new CalendarDay();
        }
        this.end.copyFrom(calendar);
    }
}
