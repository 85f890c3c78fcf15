package com.im.setting.reminder.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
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
 * Edit a reminder: a reminder in the list, tapped, opens its detail screen with its text; "remind me"
 * switched on, "tomorrow" picked and saved, the stored reminder is due tomorrow at nine.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderEditTest {
    @Rule public final SignedInRule user = new SignedInRule();

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void setTheTimeOfAReminder() throws InterruptedException {
        ReminderAllActivity list = Robolectric.buildActivity(ReminderAllActivity.class, ReminderAllActivity.newIntent(user.home)).setup().get();
        list.findViewById(R.id.tv_empty_new_reminder).performClick();
        SignedInRule.idle();
        ReminderDetailActivity made = Robolectric.buildActivity(ReminderDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) made.findViewById(R.id.et_content)).setText("Call the bank");
        made.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        SignedInRule.waitFor("the reminder saved", made::isFinishing);

        RecyclerView rows = list.findViewById(R.id.rv);
        SignedInRule.waitFor("the row", () -> row(list, rows) != null);
        row(list, rows).findViewById(R.id.vg_content).performClick();
        Intent open;
        do {    // other screens (a permission request) may come first
            open = shadowOf(list).getNextStartedActivity();
        } while (open != null && !ReminderDetailActivity.class.getName().equals(open.getComponent().getClassName()));
        ReminderDetailActivity detail = Robolectric.buildActivity(ReminderDetailActivity.class, open).setup().get();
        assertEquals("Call the bank", ((EditText) detail.findViewById(R.id.et_content)).getText().toString());
        layout(detail.getWindow().getDecorView());
        ((MNewUISwitchButton) detail.findViewById(R.id.st_remind_me)).setChecked(true, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the switch's toggle animation
        ViewGroup times = detail.findViewById(R.id.vg_remind_me_inner);
        String tomorrow = detail.getString(R.string.tomorrow);
        View pick = null;
        for (int i = 0; i < times.getChildCount(); i++) {
            TextView title = times.getChildAt(i).findViewById(com.dorlalor.im.R.id.tv_title);
            if (title != null && tomorrow.contentEquals(title.getText())) pick = times.getChildAt(i);
        }
        pick.performClick();
        detail.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        SignedInRule.waitFor("the edit saved", detail::isFinishing);

        Calendar nine = Calendar.getInstance();
        nine.setTimeInMillis(ReminderUtils.getServerTime(user.userId));
        nine.add(Calendar.DAY_OF_MONTH, 1);
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 0);
        nine.set(Calendar.SECOND, 0);
        assertEquals(1, ReminderManager.getInstance().obtainAllReminders(user.userId).size());
        assertEquals(nine.getTimeInMillis() / 1000, ReminderManager.getInstance().obtainAllReminders(user.userId).get(0).getRemind_time() / 1000);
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
