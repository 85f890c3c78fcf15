/*
 * Chooses the display text of a status entry: a formatted month and day (with the year added when
 * it is not the same year) when showDate is set, otherwise a short weekday and day of month when
 * showTime is set, otherwise the custom or plain text.
 */
package com.im.user.setting;

import androidx.annotation.NonNull;

import com.im.search.chat.calendar.DateUtils2;

import java.util.Calendar;

public class CalendarStatusEntity extends BaseStatusItem{
    public String text;
    public boolean isPlainText;
    public boolean hasCustomText;
    public boolean showDate;
    public boolean showTime;
    public Calendar date;

    @NonNull
    @Override
    public String toString() {
        if (showDate){
            String monthDay = DateUtils2.formatMonthName(date);
            if (DateUtils2.isSameYear(date)){
                return monthDay;
            }else {
                return monthDay + ","+DateUtils2.formatYear(date);
            }
        }
        if (showTime){
            String week = DateUtils2.getShortWeekdayName(date);
            String day = DateUtils2.formatDayOfMonth(date);
            return week + " " + day;
        }
        // With no flag set, falls back to Object.toString, the class name and hash.
        if(hasCustomText||isPlainText){
            return text;
        }
        return super.toString();
    }
}
