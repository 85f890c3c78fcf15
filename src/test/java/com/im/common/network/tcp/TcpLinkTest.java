/*
 * Opens the login screen against the stub server and waits until TcpClient's default instance
 * reports connected, checking that it dialed the stub's port. It then sends a sendCode request
 * through ReqManager and waits until the anonymous TcpReqObserver records either "ok" or an error
 * code. A success callback alone is not taken as proof: the final assert looks the phone up in the
 * stub server's store to show the request reached it.
 */
package com.im.common.network.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.im.common.network.DeviceNetwork;
import com.im.common.pbManageCenter.Packet;
import com.im.user.sign.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import im.account.SendCodeReq;
import stubs.server.ImServerRule;

/**
 * The login screen opens the not-logged-in link (TcpClient's default instance): TLS to the stored
 * gateway, INIT_CONNECTION, then "connected"; a request through ReqManager then reaches the server
 * and its parsed response comes back to the caller's observer.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpLinkTest {
    @Rule
    public final ImServerRule rule = new ImServerRule();

    @Test
    public void loginScreenConnectsAndARequestGetsItsResponse() throws Exception {
        DeviceNetwork.forgetEarlierServers();
        DeviceNetwork.goOnline();
        Robolectric.buildActivity(LoginActivity.class).setup();
        TcpClient client = TcpClient.getDefaultInstance();
        DeviceNetwork.waitFor("the link", () -> client.getConnectState() == TcpClient.ConnectState.connected);
        // The expected port comes from ImServerRule's server, so this shows the client took this
        // test's server after forgetEarlierServers cleared the static state.
        assertEquals(rule.server.port, client.port);

        AtomicReference<Object> result = new AtomicReference<>();
        ReqManager.getInstance(-1).sendCode(SendCodeReq.newBuilder().setCountryCode("+1").setPhone("5550100").build(),
                new TcpReqObserver<Object>(false) {
                    @Override
                    public void onSuccess(Object resp) {
                        result.set("ok");
                    }

                    @Override
                    public Object parseFromPB(Packet packet) {
                        // Returns the raw packet, because only whether onSuccess runs matters
                        // here.
                        return packet;
                    }

                    @Override
                    public void onError(int code, Packet packet) {
                        // Stores the code rather than a plain marker, so a failed call shows its
                        // code in the assertEquals message.
                        result.set(code);
                    }
                });
        DeviceNetwork.waitFor("the answer", () -> result.get() != null);
        assertEquals("ok", result.get());
        assertNotNull(rule.server.store.codes.get("+1 5550100"));
    }
}
