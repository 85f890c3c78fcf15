package com.im.user.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.text.TextUtils;

import com.im.user.uinfo.UserAccountManager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import im.UserStatus;
import im.notif.UserUpdatedNotif;
import stubs.server.SignedInRule;

/**
 * Set a personal status, its expiry: a status with an end time (set on another of the user's
 * devices) arms an exact alarm for that time; when it goes off, the status is cleared on the server
 * and in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusExpiryTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void theAlarmAtTheEndTimeClearsTheStatus() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(true); // the user allows the app exact alarms
        long expire;
        synchronized (signedIn.server.store) {
            expire = signedIn.server.store.tick() + 20_000;
            signedIn.server.store.account(signedIn.userId).status = UserStatus.newBuilder().setDesc("In a meeting").setEmoji("📅").setExpire(expire).build();
            signedIn.server.store.account(signedIn.userId).updateTime = signedIn.server.store.tick();
        }
        signedIn.server.push(signedIn.userId, -1, 41, UserUpdatedNotif.newBuilder().setUser(signedIn.server.store.user(signedIn.userId)).build());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        SignedInRule.waitFor("the status", () -> "In a meeting".equals(UserAccountManager2.getInstance().getUserInfo().getStatusDesc()));
        SignedInRule.waitFor("its alarm", () -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(expire, alarm.getTriggerAtMs());

        alarm.operation.send();
        SignedInRule.waitFor("the status cleared on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.account(signedIn.userId).status.getDesc().isEmpty();
            }
        });
        SignedInRule.waitFor("the status cleared in the app", () -> TextUtils.isEmpty(UserAccountManager2.getInstance().getUserInfo().getStatusDesc()));
    }
}
