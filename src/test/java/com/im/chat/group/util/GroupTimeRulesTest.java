package com.im.chat.group.util;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Limit message life, disband automatically, the admin log: the auto-delete time as the management
 * screen shows it (largest whole unit, one week special), the days left before the group
 * disbands itself (whole days only), and the group id read from a dialog id.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTimeRulesTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void autoDeleteTimeShowsItsLargestUnit() {
        assertEquals("1 " + res.getQuantityString(R.plurals.week, 1), GroupUtils.formatDuration(GroupUtils.SECONDS_PER_WEEK));
        // two weeks are not a week: they count in days
        assertEquals("14 " + res.getString(R.string.days), GroupUtils.formatDuration(2 * GroupUtils.SECONDS_PER_WEEK));
        assertEquals("1 " + res.getString(R.string.day), GroupUtils.formatDuration(GroupUtils.SECONDS_PER_DAY + 3600));
        assertEquals("2 " + res.getString(R.string.hours), GroupUtils.formatDuration(2 * 3600 + 59));
        assertEquals("2 min", GroupUtils.formatDuration(150));
        assertEquals("1 " + res.getString(R.string.second), GroupUtils.formatDuration(1));
        // the link and disband pickers' labels: a number, a space, the unit
        assertEquals("1 " + res.getString(R.string.day), GroupUtils.formatTimeSpan(GroupUtils.SECONDS_PER_DAY));
    }

    @Test
    public void disbandTipCountsWholeDaysLeft() {
        long now = 1_700_000_000_000L;
        assertEquals(String.format(res.getString(R.string.setting_auto_disband_groups_tip), "2"),
                GroupUtils.obtainAutoDisbandTip(now + 2 * 86_400_000L + 3_600_000L, now));
        // under a day, or already past
        assertEquals(res.getString(R.string.setting_auto_disband_groups_tip_02), GroupUtils.obtainAutoDisbandTip(now + 23 * 3_600_000L, now));
        assertEquals(res.getString(R.string.setting_auto_disband_groups_tip_02), GroupUtils.obtainAutoDisbandTip(now - 1, now));
    }

    @Test
    public void groupIdComesFromGroupDialogIdsOnly() {
        assertEquals(123, TeamUtils.parseGroupId("G-123"));
        assertEquals(123, TeamUtils.parseGroupId("G-123-7"));
        assertEquals(0, TeamUtils.parseGroupId("C-10001-10002"));
        assertEquals(0, TeamUtils.parseGroupId("G-"));
        assertEquals(0, TeamUtils.parseGroupId("G-x1"));
        assertEquals(0, TeamUtils.parseGroupId(null));
    }
}
