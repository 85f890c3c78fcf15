package com.im.chat.webTranspond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.im.common.network.DeviceNetwork;
import com.zenlenix.utils.PrefsUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ImServerRule;

/**
 * Pairing a web client from its scanned code (no scan screen is in the tree, so the test starts
 * where it would hand the code over): the web id and key are kept, and the web token for that id
 * is created on the server over the JSON API.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPairingTest {
    @Rule
    public final ImServerRule rule = new ImServerRule();

    @Test
    public void scannedWebCodeIsKeptAndItsTokenCreated() throws Exception {
        DeviceNetwork.forgetEarlierServers();
        DeviceNetwork.goOnline();
        WebTranspondManager web = WebTranspondManager.getInstance();
        web.handleScanQRCode("{\"webId\":\"web-7\",\"type\":\"login\",\"webKey\":\"a2V5\"}");

        assertTrue(web.isWebLogin);
        assertEquals("web-7", PrefsUtils.getPrefs().getString(WebTranspondManager.WEB_ID_PREF, ""));
        assertEquals("a2V5", PrefsUtils.getPrefs().getString(WebTranspondManager.WEB_KEY_PREF, ""));
        DeviceNetwork.waitFor("the web token", () -> {
            synchronized (rule.server.store) {
                return rule.server.store.webTokens.containsKey("web-7");
            }
        });
    }
}
