/*
 * Checks a contact's last-seen text. The online and within-a-week states have fixed wording, and
 * offline times are placed relative to a given now. The expected time or date text is built with
 * the same formatter the code under test uses.
 */
package com.im.contact.utils;

import static org.junit.Assert.assertEquals;

import app.util.CooldownFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.UserLastSeen;

/**
 * The last-seen line of a contact: the state names, and for an offline contact the time told
 * relative to now (just now, minutes, yesterday, this year, long ago).
 */
@RunWith(RobolectricTestRunner.class)
public class LastSeenTimeUtilsTest {
    private static final long MINUTE = 60_000L;
    private static final long DAY = CooldownFormatter.ONE_DAY_MILLIS;

    @Test
    public void statesAndOfflineTimesReadAsTheCardShowsThem() {
        assertEquals("online", LastSeenTimeUtils.getLastSeenText(0, UserLastSeen.Type.ONLINE));
        assertEquals("last seen within a week", LastSeenTimeUtils.getLastSeenText(0, UserLastSeen.Type.LAST_WEEK));

        long now = System.currentTimeMillis();
        assertEquals("online just now", LastSeenTimeUtils.formatLastSeenTime(now + 5_000, now));
        // One minute and 59 seconds ago reads as "1 minute", so partial minutes are dropped rather
        // than rounded.
        assertEquals("last seen 1 minute ago", LastSeenTimeUtils.formatLastSeenTime(now - MINUTE - 59_000, now));
        assertEquals("last seen 59 minutes ago", LastSeenTimeUtils.formatLastSeenTime(now - 59 * MINUTE, now));

        // An hour before today's midnight is yesterday whatever the current time of day, which
        // keeps this case stable.
        long yesterday = CooldownFormatter.getTodayStart().getTimeInMillis() - 60 * MINUTE;
        assertEquals("last seen yesterday at " + LastSeenTimeUtils.formatTime(yesterday, LastSeenTimeUtils.TIME_SHORT),
                LastSeenTimeUtils.formatLastSeenTime(yesterday, now));

        // 400 days back always lands in an earlier calendar year, so the dotted date form is
        // expected rather than a time.
        long lastYear = now - 400 * DAY;
        assertEquals("last seen " + LastSeenTimeUtils.formatTime(lastYear, LastSeenTimeUtils.DATE_DOTTED),
                LastSeenTimeUtils.formatLastSeenTime(lastYear, now));
    }
}
