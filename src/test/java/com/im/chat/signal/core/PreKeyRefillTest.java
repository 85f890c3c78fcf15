package com.im.chat.signal.core;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.Key;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Maintain prekeys and device keys: when the server reports that the device's one-time prekeys run
 * low (push 31, sent when other users' fetches used them up), the app uploads a batch of 100 new
 * public prekeys with the versions that follow the highest one (none yet: 1 to 100).
 */
@RunWith(RobolectricTestRunner.class)
public class PreKeyRefillTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void lowPrekeysAreRefilled() throws Exception {
        Store store = signedIn.server.store;
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        Store.Dev device;
        synchronized (store) {
            device = store.account(signedIn.userId).devices.get(1);
            device.okeys.clear();
        }

        signedIn.server.pushDevice(signedIn.userId, 1, 31, null);
        SignedInRule.waitFor("the new prekeys", () -> {
            synchronized (store) {
                return device.okeys.size() >= 100;
            }
        });
        synchronized (store) {
            assertEquals(1, (int) device.okeys.firstKey());
            assertEquals(100, (int) device.okeys.headMap(101).lastKey());
            assertEquals(100, device.okeys.headMap(101).size());
            for (Key key : device.okeys.values()) assertEquals(33, key.getPk().size());
        }
    }
}
