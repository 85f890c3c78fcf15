/*
 * Static notification hooks for reminder change listeners. Every method body is empty, so calls
 * have no effect and the listener argument is never read.
 */
package com.im.setting.reminder;

import androidx.annotation.NonNull;

import com.im.setting.reminder.data.ReminderData;

import java.util.List;

public final class ReminderNotifier {
    // No-op: listeners are not notified from here.
    public static void notifyReminderAdded(ReminderManager.ReminderChangeListener refreshListener,
                                           @NonNull ReminderData reminderData) {
    }

    /**
     * Takes a raw List, so a list of any element type is accepted.
     */
    public static void notifyRemindersUpdated(ReminderManager.ReminderChangeListener refreshListener,
                                              @NonNull List reminderList) {
    }

    public static void notifyReminderUpdated(ReminderManager.ReminderChangeListener refreshListener,
                                             @NonNull ReminderData reminderData) {
    }
}
