package com.im.common.notice;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Act from a notification, dismissing: swiping a due reminder's notification away reaches the app
 * (NotificationClearReceiver), which forgets the notice and cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderNoticeDismissTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void swipingTheNoticeAwayReachesTheApp() throws Exception {
        ReminderNoticeActionTest.dueReminderNotice(user).deleteIntent.send();
        SignedInRule.waitFor("the notification forgotten", () -> shadowOf(ReminderNoticeActionTest.manager()).getAllNotifications().isEmpty());
    }
}
