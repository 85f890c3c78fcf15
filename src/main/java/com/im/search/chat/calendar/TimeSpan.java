package com.im.search.chat.calendar;

/**
 * Plain mutable pair of start and end time values.
 */
public class TimeSpan {
    public long startTime;
    public long endTime;
}
