package com.im.setting.reminder.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.setting.reminder.ReminderManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Listing reminders ("handle later"): "new reminder" in the list opens the detail screen, a
 * reminder typed there and saved is kept for the user, and the list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAllActivityTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aReminderMadeByHandIsListed() throws InterruptedException {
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
    }
}
