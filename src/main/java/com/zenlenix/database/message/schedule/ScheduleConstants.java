/*
 * Holds the schedule name and the table name used for scheduled messages.
 */
package com.zenlenix.database.message.schedule;

public class ScheduleConstants {
    public static final String SCHEDULE_NAME = "Schedule";
    public static final String TABLE_NAME = "schedule_msg";
}
