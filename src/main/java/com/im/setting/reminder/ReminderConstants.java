/*
 * Declares two public string constants for reminder code: a prefix and a key.
 */
package com.im.setting.reminder;

public class ReminderConstants {
    public static final String LRU_DELETED_PREFIX = "lrudeleted-";
    public static final String DEVICE_KEY = "reminder_device";
}
