package com.im.chat.call.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The call length shown in the call history's detail (CallUtils.formatDuration): whole units
 * only, singular and plural names, hours past a day unless days are asked for, and then only
 * days and hours.
 */
@RunWith(RobolectricTestRunner.class)
public class CallUtilsTest {

    @Test
    public void durationTexts() {
        Context c = RuntimeEnvironment.getApplication();
        String h = c.getString(R.string.hour), hs = c.getString(R.string.hours);
        String m = c.getString(R.string.minute), ms = c.getString(R.string.minutes);
        String s = c.getString(R.string.second), ss = c.getString(R.string.seconds);
        String d = c.getString(R.string.day);

        assertEquals("", CallUtils.formatDuration(0));
        assertEquals("", CallUtils.formatDuration(999));
        assertEquals("1" + s, CallUtils.formatDuration(1_000));
        assertEquals("59" + ss, CallUtils.formatDuration(59_999));
        assertEquals("1" + m, CallUtils.formatDuration(60_000));
        assertEquals("1" + h + "2" + ms + "3" + ss, CallUtils.formatDuration(3_723_000));
        assertEquals("2" + hs + "1" + s, CallUtils.formatDuration(7_201_000));
        // 25 h 1 min: hours keep counting by default; with days, minutes and seconds are dropped.
        assertEquals("25" + hs + "1" + m, CallUtils.formatDuration(90_060_000));
        assertEquals("1" + d + "1" + h, CallUtils.formatDuration(90_060_000, false));
        assertEquals("1" + d + "0" + h, CallUtils.formatDuration(86_400_000, false));
    }
}
