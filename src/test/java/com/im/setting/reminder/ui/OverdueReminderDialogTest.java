/*
 * Shows the overdue reminder dialog for a reminder made outside any chat, and checks its text, its
 * two-entry menu, and that cancel dismisses it and clears every timing field. The asserts read the
 * same ReminderData that the item wraps, so cancel is expected to change that object in place.
 */
package com.im.setting.reminder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.setting.reminder.data.ReminderData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import chat.ReminderItem;
import im.content.Reminder;

/**
 * The overdue reminder dialog that appears when a reminder is due: it shows the reminder and the
 * actions that apply ("view in chat" only for a reminder made from a chat), and "cancel" stops
 * every further reminding of it.
 */
@RunWith(RobolectricTestRunner.class)
public class OverdueReminderDialogTest {

    /**
     * Each menu child holds a line group whose first child is the label; returns the line whose
     * label matches, or null, which the test uses to prove an entry is absent.
     */
    private static View item(ViewGroup menu, String text) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) ((ViewGroup) menu.getChildAt(i)).getChildAt(0);
            if (text.contentEquals(((TextView) line.getChildAt(0)).getText())) return line;
        }
        return null;
    }

    @Test
    public void cancelStopsTheReminding() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReminderData data = new ReminderData();
        // Every timing field starts non-zero, so the later asserts show that cancel reset it.
        data.setRemind_id("r1");
        data.setRemind_time(1_000_000L);
        data.setSnooze(10);
        data.setNextSnoozeTime(1_600_000L);
        data.setNextRepeatTime(87_400_000L);
        data.setRepeatPattern(Reminder.RepeatPattern.newBuilder().setUnit(Reminder.RepeatPattern.Unit.DAILY).setInterval(1).build());
        ReminderItem item = new ReminderItem();
        item.setReminderData(data);
        item.setLabel("Call the bank");

        OverdueReminderDialog dialog = new OverdueReminderDialog(activity, item, "09:00", Color.RED, Color.WHITE);
        dialog.show();
        assertEquals("Call the bank", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        ViewGroup menu = dialog.findViewById(R.id.vg_menu);
        assertEquals(2, menu.getChildCount());                        // no chat: cancel and delete
        assertEquals(null, item(menu, activity.getString(R.string.media_view_in_chat)));

        item(menu, activity.getString(R.string.reminder_cancel)).performClick();
        // The dismissal runs on the main looper, so it is drained before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, data.getRemind_time());
        assertEquals(0, data.getNextRepeatTime());
        assertEquals(0, data.getNextSnoozeTime());
        // Snooze ends at -1 rather than 0, and the repeat pattern stays with an interval of 0.
        assertEquals(-1, data.getSnooze());
        assertEquals(0, data.getRepeatPattern().getInterval());
    }
}
