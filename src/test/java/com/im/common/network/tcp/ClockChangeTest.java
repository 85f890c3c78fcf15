package com.im.common.network.tcp;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Keep server time: when the user sets the device's clock (the system's time-change broadcast,
 * heard through the home page's receiver), the app asks the server for the time again and its
 * server-corrected clock follows.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockChangeTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aClockChangeCorrectsTheServerClock() throws Exception {
        signedIn.settle();
        TcpClient client = TcpClient.getInstance(signedIn.userId);
        client.setServerTime(System.currentTimeMillis() - 3_600_000L); // as if the device clock moved an hour
        assertTrue(System.currentTimeMillis() - client.getServerTime() > 3_000_000L);

        signedIn.home.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        SignedInRule.waitFor("the corrected clock", () -> Math.abs(System.currentTimeMillis() - client.getServerTime()) < 5_000L);
        signedIn.settle();
    }
}
