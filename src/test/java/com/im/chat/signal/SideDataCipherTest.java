package com.im.chat.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import stubs.server.SignedInRule;

/**
 * Side data kept on the server encrypted (contact remarks): sealed with a key derived from the
 * account's own identity key and a salt; opened again with the same salt, not with another one.
 */
@RunWith(RobolectricTestRunner.class)
public class SideDataCipherTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void remarksOpenOnlyWithTheirSalt() {
        byte[] remark = "Bob from the harbour".getBytes(StandardCharsets.UTF_8);
        SignalManager.RootKeyPair sealed = RemarkCipher.encryptRemarkContent(account.userId, remark, null);
        assertNotNull(sealed);
        assertFalse(Arrays.equals(remark, sealed.first));
        assertEquals("Bob from the harbour", RemarkCipher.decryptRemarkContent(account.userId, sealed.first, sealed.second));

        SignalManager.RootKeyPair other = RemarkCipher.encryptRemarkContent(account.userId, remark, "another salt".getBytes());
        assertFalse(Arrays.equals(sealed.first, other.first));
        assertNotEquals("Bob from the harbour", RemarkCipher.decryptRemarkContent(account.userId, sealed.first, "another salt".getBytes()));
    }
}
