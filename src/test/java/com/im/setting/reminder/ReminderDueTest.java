package com.im.setting.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.im.common.network.tcp.TcpClient;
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
 * Get reminded when due: a reminder saved for the current minute (as the detail screen saves a new
 * one) is shown as a notification (notifications allowed) at the system's minute tick, and is then kept as reminded.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderDueTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void theMinuteTickShowsADueReminder() throws InterruptedException {
        SignedInRule.waitFor("online", () -> user.server.online(user.userId));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ReminderData data = new ReminderData();
        assertTrue(ReminderDataUtils.updateReminderContent(user.userId, data, Content.newBuilder().setText(Text.newBuilder().setText("Call the bank")).build()));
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

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        SignedInRule.waitFor("the reminder's notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        SignedInRule.waitFor("the reminder kept as reminded", () -> ReminderManager.getInstance().obtainAllReminders(user.userId).get(0).isReminded());
        assertEquals(1, ReminderManager.getInstance().obtainAllReminders(user.userId).size());
    }
}
