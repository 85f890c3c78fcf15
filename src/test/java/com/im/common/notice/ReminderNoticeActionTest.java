package com.im.common.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.im.R;
import com.im.common.network.tcp.TcpClient;
import com.im.setting.reminder.ReminderManager;
import com.im.setting.reminder.data.ReminderData;
import com.im.setting.reminder.ui.ReminderAllActivity;
import com.im.setting.reminder.utils.ReminderDataUtils;
import com.im.setting.reminder.utils.ReminderUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.content.Content;
import im.content.Text;
import stubs.server.SignedInRule;

/**
 * Act from a due reminder's notification, one job after another in one signed-in session:
 * <ul>
 * <li>"completed": the notification's first button marks the reminder completed, and the notification goes away;</li>
 * <li>dismissing: swiping the notification away reaches the app (NotificationClearReceiver), which forgets the
 * notice and cancels it;</li>
 * <li>a tap: the notification opens the reminders screen at that reminder, which takes the notice down;</li>
 * <li>"remind me in 5 minutes": the notification goes, the reminder is due again five minutes on, and then its
 * notification comes back.</li>
 * </ul>
 * Each job saves a reminder of its own; the earlier jobs' reminders are set aside (deleted) where a later job
 * reads the reminder list.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderNoticeActionTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void actFromTheReminderNotice() throws Exception {
        // Job: "completed" completes the reminder.
        Context app = RuntimeEnvironment.getApplication();
        Notification notice = dueReminderNotice(user);
        // The notification shade draws the expanded view; the user taps its first button.
        FrameLayout shade = new FrameLayout(app);
        shade.addView(notice.bigContentView.apply(app, shade));
        shade.findViewById(R.id.tv_completed).performClick();

        SignedInRule.waitFor("the reminder completed", () -> ReminderManager.getInstance().obtainAllReminders(user.userId).get(0).isCompleted());
        SignedInRule.waitFor("the notification gone", () -> shadowOf(manager()).getAllNotifications().isEmpty());
        setAsideReminders();

        // Job: swiping the notice away reaches the app.
        dueReminderNotice(user).deleteIntent.send();
        SignedInRule.waitFor("the notification forgotten", () -> shadowOf(manager()).getAllNotifications().isEmpty());
        setAsideReminders();

        // Job: a tap opens the reminders.
        dueReminderNotice(user).contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReminderAllActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(ReminderAllActivity.class, started).setup();
        SignedInRule.waitFor("the notification down", () -> shadowOf(manager()).getAllNotifications().isEmpty());
        setAsideReminders();

        // Job: "later" snoozes five minutes.
        FrameLayout later = new FrameLayout(app);
        later.addView(dueReminderNotice(user).bigContentView.apply(app, later));
        long tapped = ReminderUtils.getServerTime(user.userId);
        later.findViewById(R.id.tv_reminder_me_later1).performClick();

        SignedInRule.waitFor("the notification gone", () -> shadowOf(manager()).getAllNotifications().isEmpty());
        SignedInRule.waitFor("due in five minutes", () -> {
            ReminderData reminder = ReminderManager.getInstance().obtainAllReminders(user.userId).get(0);
            return !reminder.isCompleted() && Math.abs(reminder.getValidTime() - tapped - 300_000L) < 10_000L;
        });
        user.settle();

        TcpClient clock = TcpClient.getInstance(user.userId);
        clock.setServerTime(clock.getServerTime() + 300_000L); // five minutes on
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        SignedInRule.waitFor("the notification again", () -> !shadowOf(manager()).getAllNotifications().isEmpty());
        user.settle();
    }

    /** The reminders of the jobs before are set aside (deleted), so that the next job's reminder is the only one listed. */
    private void setAsideReminders() throws InterruptedException {
        for (ReminderData done : ReminderManager.getInstance().obtainAllReminders(user.userId)) done.setDeleted(true);
        user.settle();
    }

    /** A reminder saved for the current minute, and its notification at the minute tick. */
    public static Notification dueReminderNotice(SignedInRule user) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SignedInRule.waitFor("online", () -> user.server.online(user.userId));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ReminderData data = new ReminderData();
        assertTrue(ReminderDataUtils.updateReminderContent(user.userId, data, Content.newBuilder().setText(Text.newBuilder().setText("Water the plants")).build()));
        data.setRemind_time(ReminderUtils.getServerTime(user.userId));
        data.setLast_updated(TcpClient.getInstance(user.userId).getServerTime());
        data.setOrderTime(data.getLast_updated());
        data.setRemind_id(ReminderUtils.buildReminderKey(user.userId, user.userId));
        data.setNeedSync(true);
        data.setNeedWriteDb(true);
        boolean[] saved = new boolean[1];
        ReminderManager.getInstance().addNewReminder(user.userId, data, true, new ReminderManager.OnReminderSavedListener() {
            @Override
            public void onSaved(ReminderData savedData) {
                saved[0] = true;
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
        SignedInRule.waitFor("the reminder saved", () -> saved[0]);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        SignedInRule.waitFor("the reminder's notification", () -> !shadowOf(manager()).getAllNotifications().isEmpty());
        user.settle();
        return shadowOf(manager()).getAllNotifications().get(0);
    }

    static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
