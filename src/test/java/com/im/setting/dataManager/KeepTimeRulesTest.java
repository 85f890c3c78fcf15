/*
 * Checks KeepMessageUtil's per-user keep options and the cut-offs they give for encrypted and
 * unencrypted chats. Using a fixed user id, the test first reads both defaults. It then sets each
 * encrypted option in turn and switches the unencrypted option to forever. Finally it clears the
 * preferences to see both defaults return.
 */
package com.im.setting.dataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.im.common.network.tcp.TcpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The keep-time rules behind "keep or expire media and messages": each stored option gives the
 * cut-off before which messages expire, measured from the server's clock, forever giving no
 * cut-off; encrypted and other chats keep their options apart, with their own defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepTimeRulesTest {
    /**
     * DAY is a long, so products such as 365 * DAY = 31,536,000,000 ms are computed in long and do
     * not overflow int.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private static final long UID = 4242;

    @Test
    public void optionsGiveCutOffsFromServerTime() {
        assertEquals(KeepMessageUtil.FOREVER_KEEP_VALUE, KeepMessageUtil.getEncryptRemainingMillis(UID));
        // With nothing stored, unencrypted chats default to a one-week cut-off.
        assertCutOff(7 * DAY, KeepMessageUtil.getUnEncryptRemainingMillis(UID));

        // Each row pairs an option with the millis it keeps; both are held as long, so the option
        // is cast back to int when set.
        long[][] cases = {
                {KeepMessageUtil.KEEP_ONE_WEEK, 7 * DAY},
                {KeepMessageUtil.KEEP_ONE_MONTH, 30 * DAY},
                {KeepMessageUtil.KEEP_SIX_MONTHS, 180 * DAY},
                {KeepMessageUtil.KEEP_ONE_YEAR, 365 * DAY},
        };
        for (long[] c : cases) {
            KeepMessageUtil.setEncryptKeepOption(UID, (int) c[0]);
            assertCutOff(c[1], KeepMessageUtil.getEncryptRemainingMillis(UID));
        }
        KeepMessageUtil.setUnEncryptKeepOption(UID, KeepMessageUtil.KEEP_FOREVER);
        assertEquals(KeepMessageUtil.FOREVER_KEEP_VALUE, KeepMessageUtil.getUnEncryptRemainingMillis(UID));
        assertTrue(KeepMessageUtil.isUnEncryptForever(UID));
        // Setting the unencrypted option leaves the encrypted one at the loop's last value, one
        // year.
        assertEquals(KeepMessageUtil.KEEP_ONE_YEAR, KeepMessageUtil.getEncryptKeepOption(UID));

        KeepMessageUtil.clearKeepTimePrefs(UID);
        assertTrue(KeepMessageUtil.isEncryptForever(UID));
        assertEquals(KeepMessageUtil.KEEP_ONE_WEEK, KeepMessageUtil.getUnEncryptKeepOption(UID));
    }

    private static void assertCutOff(long kept, long cutOff) {
        // expected is taken after the util call, so a small clock gap is allowed; the 5,000 ms
        // tolerance absorbs it.
        long expected = TcpClient.getInstance(UID).getServerTime() - kept;
        assertTrue("cut-off " + cutOff + " is not " + kept + " ms before server time", Math.abs(expected - cutOff) < 5_000);
    }
}
