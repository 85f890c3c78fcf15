package com.im.setting.reminder;

import static org.junit.Assert.assertEquals;

import android.app.Notification;

import com.im.common.notice.ReminderNoticeActionTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Get reminded when due: a reminder saved for the current minute (as the detail screen saves a new
 * one) is shown as a notification (notifications allowed) with its text at the system's minute tick, and is then kept as reminded.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderDueTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void theMinuteTickShowsADueReminder() throws Exception {
        Notification notice = ReminderNoticeActionTest.dueReminderNotice(user);
        assertEquals("Water the plants", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        SignedInRule.waitFor("the reminder kept as reminded", () -> ReminderManager.getInstance().obtainAllReminders(user.userId).get(0).isReminded());
        assertEquals(1, ReminderManager.getInstance().obtainAllReminders(user.userId).size());
    }
}
