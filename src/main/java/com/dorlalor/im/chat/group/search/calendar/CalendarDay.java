/*
 * Holds one grid cell: its date, plus flags and a text colour that are set after construction and
 * read by the adapter when it binds.
 */
package com.dorlalor.im.chat.group.search.calendar;

import androidx.annotation.ColorInt;

import java.util.Calendar;

/**
 * One cell of the calendar grid. A day is selectable when the chat has messages on it.
 */
public class CalendarDay {
    /**
     * Stored as given, so changing that Calendar moves the cell; the controller passes a clone for
     * this reason.
     */
    private final Calendar date;
    private boolean selectable;
    private boolean today;
    private boolean selected;
    /**
     * Stays 0, which is transparent in ARGB, until setTextColor is called.
     */
    @ColorInt
    private int textColor;

    public CalendarDay(Calendar date) {
        this.date = date;
    }

    public Calendar getDate() {
        return date;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
    }
}
