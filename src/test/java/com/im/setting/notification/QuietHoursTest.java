package com.im.setting.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import stubs.server.SignedInRule;

/**
 * Show message notifications, quiet hours: with do-not-disturb on, the stored start and end times
 * (07:00 and 22:00 when none are set) decide whether now is quiet; a window may wrap past midnight,
 * and equal start and end mean all day. With do-not-disturb off, no time is quiet.
 */
@RunWith(RobolectricTestRunner.class)
public class QuietHoursTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void quietWindowsAroundNow() throws Exception {
        signedIn.settle();
        AppNotificationManager manager = AppNotificationManager.getInstance(signedIn.userId);
        SignedInRule.waitFor("the notification settings loaded", manager::isInitialized);
        assertEquals(Pair.create(7, 0), manager.getNotDisturbTime("setting_no_disturb_start"));
        assertEquals(Pair.create(22, 0), manager.getNotDisturbTime("setting_no_disturb_end"));
        manager.setLedEnabled(true);
        assertTrue(manager.isSoundEnabled());
        Calendar calendar = Calendar.getInstance();
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

        window(manager, now - 120, now + 120);
        assertTrue("around now", manager.isInNoDisturbTime());
        window(manager, now + 120, now + 240);
        assertFalse("later today", manager.isInNoDisturbTime());
        window(manager, now + 240, now + 120);
        assertTrue("wraps past midnight over now", manager.isInNoDisturbTime());
        window(manager, now + 180, now + 180);
        assertTrue("all day", manager.isInNoDisturbTime());

        manager.setLedEnabled(false);
        assertFalse("do-not-disturb off", manager.isInNoDisturbTime());
        signedIn.settle();
    }

    private static void window(AppNotificationManager manager, int start, int end) {
        start = Math.floorMod(start, 1440);
        end = Math.floorMod(end, 1440);
        manager.setNotDisturbTime(Pair.create(start / 60, start % 60), "setting_no_disturb_start");
        manager.setNotDisturbTime(Pair.create(end / 60, end % 60), "setting_no_disturb_end");
    }
}
