package com.im.common.network.tcp;

import static org.junit.Assert.assertEquals;

import com.im.user.uinfo.UserAccountManager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * After sign-up the account's own link runs the handshake (INIT_CONNECTION, GET_TIME, AUTH with the
 * signed session key) and applies the app config of the auth answer: the link host and the file-size
 * limit.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthConfigTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void signedInLinkAuthenticatesAndAppliesTheServerConfig() throws Exception {
        TcpClient link = TcpClient.getInstance(account.userId);
        SignedInRule.waitFor("the account's link", () -> link.getConnectState() == TcpClient.ConnectState.connected);
        SignedInRule.waitFor("auth", () -> account.server.online(account.userId));

        assertEquals(account.server.host, UserAccountManager2.getInstance().getLinkBaseHost());
        assertEquals(512 * 1024 * 1024, UserAccountManager2.getInstance().getFileSizeLimit2());
    }
}
