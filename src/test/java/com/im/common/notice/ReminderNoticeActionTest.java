package com.im.common.notice;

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
import com.im.setting.reminder.utils.ReminderDataUtils;
import com.im.setting.reminder.utils.ReminderUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.content.Content;
import im.content.Text;
import stubs.server.SignedInRule;

/**
 * Act from a notification: the "completed" button of a due reminder's notification marks the
 * reminder completed, and the notification goes away.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderNoticeActionTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void completedButtonCompletesTheReminder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Notification notice = dueReminderNotice(user);
        // The notification shade draws the expanded view; the user taps its first button.
        FrameLayout shade = new FrameLayout(app);
        shade.addView(notice.bigContentView.apply(app, shade));
        shade.findViewById(R.id.tv_completed).performClick();

        SignedInRule.waitFor("the reminder completed", () -> ReminderManager.getInstance().obtainAllReminders(user.userId).get(0).isCompleted());
        SignedInRule.waitFor("the notification gone", () -> shadowOf(manager()).getAllNotifications().isEmpty());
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
