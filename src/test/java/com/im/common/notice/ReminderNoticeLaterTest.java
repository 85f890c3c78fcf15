package com.im.common.notice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.im.R;
import com.im.common.network.tcp.TcpClient;
import com.im.setting.reminder.ReminderManager;
import com.im.setting.reminder.data.ReminderData;
import com.im.setting.reminder.utils.ReminderUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SignedInRule;

/**
 * Act from a notification, "remind me in 5 minutes": the due reminder's notification goes, the
 * reminder is due again five minutes on, and then its notification comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderNoticeLaterTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void laterButtonSnoozesFiveMinutes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FrameLayout shade = new FrameLayout(app);
        shade.addView(ReminderNoticeActionTest.dueReminderNotice(user).bigContentView.apply(app, shade));
        long tapped = ReminderUtils.getServerTime(user.userId);
        shade.findViewById(R.id.tv_reminder_me_later1).performClick();

        SignedInRule.waitFor("the notification gone", () -> shadowOf(ReminderNoticeActionTest.manager()).getAllNotifications().isEmpty());
        SignedInRule.waitFor("due in five minutes", () -> {
            ReminderData reminder = ReminderManager.getInstance().obtainAllReminders(user.userId).get(0);
            return !reminder.isCompleted() && Math.abs(reminder.getValidTime() - tapped - 300_000L) < 10_000L;
        });
        user.settle();

        TcpClient clock = TcpClient.getInstance(user.userId);
        clock.setServerTime(clock.getServerTime() + 300_000L); // five minutes on
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        SignedInRule.waitFor("the notification again", () -> !shadowOf(ReminderNoticeActionTest.manager()).getAllNotifications().isEmpty());
        user.settle();
    }
}
