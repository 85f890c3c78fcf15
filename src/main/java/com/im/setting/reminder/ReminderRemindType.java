/*
 * Int constants for reminder kinds, with -1 for unknown. The annotation is source-only, so nothing
 * of it is kept at run time.
 */
package com.im.setting.reminder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ReminderRemindType {
    public static final int NORMAL = 0;
    public static final int REPEAT = 1;
    public static final int SNOOZE = 2;
    public static final int UNKNOWN = -1;

}
