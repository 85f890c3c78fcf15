package com.im.setting.reminder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.common.network.tcp.TcpClient;
import com.im.common.widget.MNewUISwitchButton;
import com.im.setting.reminder.ReminderManager;
import com.im.setting.reminder.utils.ReminderUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

import stubs.server.SignedInRule;

/**
 * Reminders ("handle later"), in one signed-in session:
 * <ul>
 * <li>Listing reminders: "new reminder" in the list opens the detail screen, a reminder typed there and
 * saved is kept for the user, and the list shows it.</li>
 * <li>Edit a reminder: that reminder in the list, tapped, opens its detail screen with its text; "remind me"
 * switched on shows the time choices as labelled rows, one under the other; "later today" tapped
 * (at ten in the morning) and saved, the stored reminder is due at six in the evening.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    @Rule public final SignedInRule user = new SignedInRule();

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aReminderIsMadeListedAndTimed() throws Exception {
        // (for editing the reminder) the app's server clock says ten in the morning (tomorrow's), so that "later today" is offered
        long ten = at(System.currentTimeMillis() + 86_400_000L, 10);
        TcpClient.getInstance(user.userId).setServerTime(ten);

        // Listing reminders: a reminder made by hand is listed.
        ReminderAllActivity list = Robolectric.buildActivity(ReminderAllActivity.class,
                ReminderAllActivity.newIntent(user.home)).setup().get();
        list.findViewById(R.id.tv_empty_new_reminder).performClick();
        SignedInRule.idle();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ReminderDetailActivity.class.getName(), next.getComponent().getClassName());
        ReminderDetailActivity detail = Robolectric.buildActivity(ReminderDetailActivity.class, next).setup().get();
        ((EditText) detail.findViewById(R.id.et_content)).setText("Call the bank");
        detail.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        SignedInRule.waitFor("the reminder saved", detail::isFinishing);
        assertEquals(1, ReminderManager.getInstance().obtainAllReminders(user.userId).size());

        RecyclerView rows = list.findViewById(R.id.rv);
        SignedInRule.waitFor("the row", () -> {
            layout(list.getWindow().getDecorView());
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView content = rows.getChildAt(i).findViewById(R.id.tv_content);
                if (content != null && content.getText().toString().contains("Call the bank")) return true;
            }
            return false;
        });

        // Edit a reminder: the listed reminder is set to later today.
        row(list, rows).findViewById(R.id.vg_content).performClick();
        Intent open;
        do {    // other screens (a permission request) may come first
            open = shadowOf(list).getNextStartedActivity();
        } while (open != null && !ReminderDetailActivity.class.getName().equals(open.getComponent().getClassName()));
        ReminderDetailActivity editor = Robolectric.buildActivity(ReminderDetailActivity.class, open).setup().get();
        assertEquals("Call the bank", ((EditText) editor.findViewById(R.id.et_content)).getText().toString());
        layout(editor.getWindow().getDecorView());
        ((MNewUISwitchButton) editor.findViewById(R.id.st_remind_me)).setChecked(true, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the switch's toggle animation
        ViewGroup times = editor.findViewById(R.id.vg_remind_me_inner);
        layout(editor.getWindow().getDecorView());
        String laterToday = editor.getString(R.string.later_today);
        View pick = null;
        int bottom = 0;
        for (int i = 1; i < times.getChildCount(); i++) {  // the time choices, each a labelled row below the last
            View row = times.getChildAt(i);
            TextView title = row.findViewById(com.dorlalor.im.R.id.tv_title);
            assertTrue("row " + i + " is no labelled row of its own", title.getText().length() > 0 && title.isShown() && row.getTop() >= bottom && row.getHeight() > 0);
            bottom = row.getBottom();
            if (laterToday.contentEquals(title.getText())) pick = row;
        }
        tap(editor.getWindow().getDecorView(), pick);
        editor.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        SignedInRule.waitFor("the edit saved", editor::isFinishing);

        assertEquals(1, ReminderManager.getInstance().obtainAllReminders(user.userId).size());
        assertEquals(at(ten, 18) / 1000, ReminderManager.getInstance().obtainAllReminders(user.userId).get(0).getRemind_time() / 1000);
    }

    /** This hour of the day of the given time, to the minute. */
    private static long at(long time, int hour) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** A finger's tap at the middle of this view, as the window hands it to the view there. */
    private static void tap(View root, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ReminderAllActivity list, RecyclerView rows) {
        layout(list.getWindow().getDecorView());
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView content = rows.getChildAt(i).findViewById(R.id.tv_content);
            if (content != null && content.getText().toString().contains("Call the bank")) return rows.getChildAt(i);
        }
        return null;
    }
}
