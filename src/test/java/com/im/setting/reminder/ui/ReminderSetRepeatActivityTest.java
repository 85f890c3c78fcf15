/*
 * Starts the repeat editor through createIntent with a start time and a rule, then reads the
 * weekday row and tip built from them. A day tap updates the tip once the main looper runs; the
 * action bar's right text saves, finishing with RESULT_OK and the edited rule as a serializable
 * extra. A second instance with a monthly rule of interval two checks the mode label.
 */
package com.im.setting.reminder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import im.content.Reminder;

/**
 * Editing a reminder's repeat rule: a weekly rule opens with its days checked, tapping a day adds
 * it, and Save hands the new rule back to the detail screen; a rule every two months reads "2 months".
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderSetRepeatActivityTest {

    @Test
    public void tappingADayAddsItToTheWeeklyRule() {
        Calendar wednesday = Calendar.getInstance();
        // A Wednesday at nine in the morning, so the opening tip names that weekday.
        wednesday.set(2026, Calendar.DECEMBER, 16, 9, 0, 0);
        Reminder.RepeatPattern weekly = Reminder.RepeatPattern.newBuilder()
                .setUnit(Reminder.RepeatPattern.Unit.WEEKLY).setInterval(1).setDayOfWeekFlags(4).build();
        Intent start = ReminderSetRepeatActivity.createIntent(RuntimeEnvironment.getApplication(),
                wednesday.getTimeInMillis(), weekly);
        ActivityController<ReminderSetRepeatActivity> controller =
                Robolectric.buildActivity(ReminderSetRepeatActivity.class, start).setup();
        ReminderSetRepeatActivity activity = controller.get();

        ViewGroup week = activity.findViewById(R.id.vg_weeks);
        assertEquals(7, week.getChildCount());
        TextView tip = activity.findViewById(R.id.tv_repeat_tip);
        // The tip text is the failure message, so a failed check shows what the page read.
        assertTrue(tip.getText().toString(), tip.getText().toString().contains("Wednesday"));

        // Seven day views from Sunday put Friday at index 5; the tip then lists both days in week
        // order.
        week.getChildAt(5).performClick();          // Friday (Sunday first)
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tip.getText().toString(), tip.getText().toString().contains("Wednesday, Friday"));

        activity.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Reminder.RepeatPattern result = (Reminder.RepeatPattern) shadowOf(activity).getResultIntent()
                .getSerializableExtra(ReminderSetRepeatActivity.RESULT_REPEAT_PATTERN);
        assertEquals(Reminder.RepeatPattern.Unit.WEEKLY, result.getUnit());
        // The Wednesday bit with Friday's added, while unit and interval stay as they were.
        assertEquals(4 | 16, result.getDayOfWeekFlags());
        assertEquals(1, result.getInterval());

        // toBuilder keeps the weekly rule's day flags; only unit and interval change.
        Reminder.RepeatPattern everyTwoMonths = weekly.toBuilder().setUnit(Reminder.RepeatPattern.Unit.MONTHLY).setInterval(2).build();
        ReminderSetRepeatActivity monthly = Robolectric.buildActivity(ReminderSetRepeatActivity.class, ReminderSetRepeatActivity
                .createIntent(RuntimeEnvironment.getApplication(), wednesday.getTimeInMillis(), everyTwoMonths)).setup().get();
        assertEquals("2 months", ((TextView) monthly.findViewById(R.id.tv_repeat_mode)).getText().toString());
    }
}
