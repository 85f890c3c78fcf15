/*
 * Tests ScheduleHelper's time dialog by setting the server time on TcpClient, opening the dialog
 * with a callback that collects picked times in a list, and pressing Done. pick chooses a row by
 * adapter position and returns the one time delivered; at builds an expected local time on the
 * hour. The cases cover presets across a month boundary and a year boundary, the custom time
 * dialog, and cancelling the custom dialog twice, which leaves the preset picked at opening.
 */
package com.im.chat.chatwindow.widgets.panels.input.schedulesend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.schedule.ScheduleHelper;
import com.im.common.network.tcp.TcpClient;
import com.im.main.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Send later: long-press on Send opens ScheduleHelper's time dialog; its presets are tomorrow
 * 08:00, tomorrow 13:00 and next Monday 08:00, counted from the server's time. Its "Custom time"
 * row opens the custom time dialog, whose "Done" puts the time it shows in the row and makes it
 * the one picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScheduleTimeDialogTest {

    /**
     * Sets the server clock before opening, since the presets are counted from it; the size check
     * makes sure Done delivers exactly one time.
     */
    private static long pick(Activity activity, Calendar serverNow, int row) {
        TcpClient.getInstance(CurrentUser.getUserId()).setServerTime(serverNow.getTimeInMillis());
        List<Long> picked = new ArrayList<>();
        ScheduleHelper.showScheduleDialog(activity, picked::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = dialog.findViewById(R.id.rv);
        // Measures and lays out the list by hand so that findViewHolderForAdapterPosition has
        // holders to return; otherwise the row lookup would find none.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // Row 0 is never clicked; its expected result shows that it is already picked when the
        // dialog opens.
        if (row > 0) rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        dialog.findViewById(R.id.tv_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picked.size());
        return picked.get(0);
    }

    /**
     * Builds a local time with minutes, seconds and milliseconds at zero; the month is the
     * zero-based Calendar constant.
     */
    private static long at(int year, int month, int day, int hour) {
        return new GregorianCalendar(year, month, day, hour, 0).getTimeInMillis();
    }

    @Test
    public void presetsCountFromServerTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A Wednesday afternoon, at the end of a month.
        Calendar wed = new GregorianCalendar(2027, Calendar.MARCH, 31, 15, 20);
        // From Wednesday the 31st at 15:20, tomorrow rolls into the next month: the 1st at 08:00,
        // then the 1st at 13:00. Next Monday is five days on, the 5th at 08:00.
        assertEquals(at(2027, Calendar.APRIL, 1, 8), pick(activity, wed, 0));
        assertEquals(at(2027, Calendar.APRIL, 1, 13), pick(activity, wed, 1));
        assertEquals(at(2027, Calendar.APRIL, 5, 8), pick(activity, wed, 2));
        // The latest dialog is the one the third pick opened; its title is only checked to be
        // non-empty.
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.date_select_title);
        assertTrue(title.getText().length() > 0);
    }

    @Test
    public void customTimeIsPickedInItsDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar wed = new GregorianCalendar(2027, Calendar.MARCH, 31, 15, 20);
        TcpClient.getInstance(CurrentUser.getUserId()).setServerTime(wed.getTimeInMillis());
        List<Long> picked = new ArrayList<>();
        ScheduleHelper.showScheduleDialog(activity, picked::add);
        View times = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Tapping the row by its visible text opens the custom dialog, which becomes the latest
        // dialog.
        SignedInRule.tap(ChatFixture.withText(times, activity.getString(R.string.reminder_custom)));
        Dialog custom = ShadowDialog.getLatestDialog();
        assertTrue(custom instanceof CustomTimeDialog);
        View shown = custom.getWindow().getDecorView();
        // The time is read from the custom dialog and then looked for as visible text, first in
        // that dialog and later in the row.
        String time = ((TextView) custom.findViewById(R.id.tv_custom_time)).getText().toString();
        assertNotNull("the time is not shown", ChatFixture.withText(shown, time));
        SignedInRule.tap(ChatFixture.withText(shown, activity.getString(R.string.str_done)));
        // Done closes the custom dialog and writes its time into the first dialog's row.
        assertFalse(custom.isShowing());
        assertNotNull("the row does not show the time", ChatFixture.withText(times, time));
        times.findViewById(R.id.tv_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picked.size());
        // The custom time is only checked to fall after the server's now, not against an exact
        // value.
        assertTrue("the custom time is not later than now", picked.get(0) > wed.getTimeInMillis());
    }

    @Test
    public void customRowClosedTwiceKeepsTheEarlierPick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar wed = new GregorianCalendar(2027, Calendar.MARCH, 31, 15, 20);
        TcpClient.getInstance(CurrentUser.getUserId()).setServerTime(wed.getTimeInMillis());
        List<Long> picked = new ArrayList<>();
        ScheduleHelper.showScheduleDialog(activity, picked::add);
        Dialog times = ShadowDialog.getLatestDialog();
        View shown = times.getWindow().getDecorView();
        // The custom dialog is opened and closed without done, twice.
        for (int i = 0; i < 2; i++) {
            // Each round reopens the custom dialog from the same row.
            SignedInRule.tap(ChatFixture.withText(shown, activity.getString(R.string.reminder_custom)));
            Dialog custom = ShadowDialog.getLatestDialog();
            assertTrue(custom instanceof CustomTimeDialog && custom.isShowing());
            // Cancel closes the custom dialog without Done, so no custom time replaces the preset.
            custom.findViewById(com.dorlalor.im.R.id.tv_cancel).performClick();
            // Past the row's 300 ms click debounce.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        times.findViewById(R.id.tv_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picked.size());
        // Done delivers the preset picked at opening, tomorrow at 08:00.
        assertEquals(at(2027, Calendar.APRIL, 1, 8), (long) picked.get(0));
    }

    @Test
    public void nextMondayCrossesTheYear() {
        // From December 30th, next Monday is January 4th of the next year; from December 23rd it
        // is the 28th, still in the same year.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The last Wednesday of 2026: next Monday is in 2027.
        assertEquals(at(2027, Calendar.JANUARY, 4, 8), pick(activity, new GregorianCalendar(2026, Calendar.DECEMBER, 30, 9, 0), 2));
        // A Wednesday in the year's last full week.
        assertEquals(at(2026, Calendar.DECEMBER, 28, 8), pick(activity, new GregorianCalendar(2026, Calendar.DECEMBER, 23, 9, 0), 2));
    }
}
