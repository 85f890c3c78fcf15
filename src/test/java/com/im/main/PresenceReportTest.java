package com.im.main;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Know foreground/background, presence: leaving the app tells the server that the user went
 * offline, in the background; coming back tells it that the user is online, in the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceReportTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void leavingAndReturningReportPresence() throws Exception {
        signedIn.settle();
        signedIn.toBackground();
        SignedInRule.waitFor("offline reported", () -> "OFFLINE/BACKGROUND".equals(presence()));
        signedIn.toForeground();
        SignedInRule.waitFor("online reported", () -> "ONLINE/FOREGROUND".equals(presence()));
        signedIn.settle();
    }

    private String presence() {
        synchronized (signedIn.server.store) {
            return signedIn.server.store.presence.get(signedIn.userId);
        }
    }
}
