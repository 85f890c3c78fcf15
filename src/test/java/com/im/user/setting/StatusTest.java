package com.im.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.contact.ContactFixture;
import com.im.user.uinfo.UserAccountManager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import im.UserStatus;
import im.notif.UserUpdatedNotif;
import stubs.server.SignedInRule;

/**
 * Set a personal status, in one signed-in session:
 * <ul>
 * <li>The profile's "status" row opens the status screen; an emoji picked, "busy" turned on and saved, the
 * account's status on the server has that emoji and the busy flag, and the screen closes with RESULT_OK.</li>
 * <li>Its expiry: a status with an end time (set on another of the user's devices) arms an exact alarm for
 * that time; when it goes off, the status is cleared on the server and in the app.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void statusIsSavedAndClearedWhenItExpires() throws Exception {
        // Set a personal status: emoji and busy.
        {
            SignedInRule.waitFor("the preset statuses", () -> UserAccountManager2.getInstance().getUserInfo().getStatusEntities() != null);
            UserProfileSettingActivity.start(account.home);
            UserProfileSettingActivity profile = Robolectric.buildActivity(UserProfileSettingActivity.class,
                    shadowOf(account.home).getNextStartedActivity()).setup().get();
            profile.findViewById(R.id.layout_status).performClick();
            ShadowActivity.IntentForResult open = shadowOf(profile).getNextStartedActivityForResult();
            assertEquals(StatusActivity.class.getName(), open.intent.getComponent().getClassName());
            StatusActivity screen = Robolectric.buildActivity(StatusActivity.class, open.intent).setup().get();

            RecyclerView statuses = screen.findViewById(R.id.status_content);
            statuses.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            statuses.layout(0, 0, 1080, 2000);
            assertTrue(statuses.getChildCount() > 1);
            statuses.getChildAt(0).performClick();
            ((com.im.common.widget.MNewUISwitchButton) screen.findViewById(R.id.switch_busy)).setChecked(true, true);
            screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

            SignedInRule.waitFor("the screen closing", screen::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            UserStatus status;
            synchronized (account.server.store) {
                status = ContactFixture.account(account, account.userId).status;
            }
            assertFalse(status.getEmoji().isEmpty());
            assertTrue(status.getBusy());
        }

        // Set a personal status, its expiry: the alarm clears it.
        {
            ShadowAlarmManager.setCanScheduleExactAlarms(true); // the user allows the app exact alarms
            long expire;
            synchronized (account.server.store) {
                expire = account.server.store.tick() + 20_000;
                account.server.store.account(account.userId).status = UserStatus.newBuilder().setDesc("In a meeting").setEmoji("📅").setExpire(expire).build();
                account.server.store.account(account.userId).updateTime = account.server.store.tick();
            }
            account.server.push(account.userId, -1, 41, UserUpdatedNotif.newBuilder().setUser(account.server.store.user(account.userId)).build());
            ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
            SignedInRule.waitFor("the status", () -> "In a meeting".equals(UserAccountManager2.getInstance().getUserInfo().getStatusDesc()));
            SignedInRule.waitFor("its alarm", () -> alarms.peekNextScheduledAlarm() != null);
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertEquals(expire, alarm.getTriggerAtMs());

            alarm.operation.send();
            SignedInRule.waitFor("the status cleared on the server", () -> {
                synchronized (account.server.store) {
                    return account.server.store.account(account.userId).status.getDesc().isEmpty();
                }
            });
            SignedInRule.waitFor("the status cleared in the app", () -> TextUtils.isEmpty(UserAccountManager2.getInstance().getUserInfo().getStatusDesc()));
        }
    }

}
