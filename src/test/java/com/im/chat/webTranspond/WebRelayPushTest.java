package com.im.chat.webTranspond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.im.common.push.systempush.PushRegistrationTest;
import com.im.common.push.systempush.SystemPushService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.server.SignedInRule;

/**
 * Receive pushes for a paired web client: once a web client is bound, the server's system push to
 * the device's token starts the app's messaging service, whose app push reaches the web relay.
 */
@RunWith(RobolectricTestRunner.class)
public class WebRelayPushTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void serverPushReachesThePairedWebRelay() throws Exception {
        PushRegistrationTest.uploadedToken(account);
        WebTranspondManager.getInstance().handleScanQRCode("{\"type\":\"web\",\"webId\":\"w1\",\"webKey\":\"a2V5\"}");
        SignedInRule.waitFor("the web token", () -> {
            synchronized (account.server.store) {
                return account.server.store.webTokens.containsKey("w1");
            }
        });

        // The web side asks for the dialog's messages from id 42 on.
        assertTrue(account.server.osPush(account.userId, Map.of("eventType", "PullWebMessage",
                "payload", "{\"dialogId\":\"" + account.userId + "\",\"messageId\":\"42\"}")));
        Intent push;
        do {
            push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!"com.google.firebase.MESSAGING_EVENT".equals(push.getAction()));
        assertEquals(SystemPushService.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveService(push, 0).serviceInfo.name);
        Robolectric.buildService(SystemPushService.class, push).create().startCommand(0, 1);
        assertEquals(42, WebTranspondManager.getInstance().lastMessageId);
    }
}
