/*
 * Queues a sendCode request on ReqManager for -1 before any link exists and checks that it is
 * waiting. It then opens the login screen so the link connects and the queued request goes out.
 * The stub server's code store shows that the request actually arrived.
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
 * A request made before the link is up waits in the queue and goes out once the link is
 * connected; its observer then gets the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
    @Rule
    public final ImServerRule rule = new ImServerRule();

    @Test
    public void requestMadeBeforeTheLinkIsSentOnceConnected() throws Exception {
        DeviceNetwork.forgetEarlierServers();
        DeviceNetwork.goOnline();
        AtomicReference<Object> result = new AtomicReference<>();
        ReqManager requests = ReqManager.getInstance(-1);
        requests.sendCode(SendCodeReq.newBuilder().setCountryCode("+1").setPhone("5550123").build(), new TcpReqObserver<Object>(false) {
            @Override
            public Object parseFromPB(Packet packet) {
                return packet;
            }

            @Override
            public void onSuccess(Object resp) {
                result.set("ok");
            }

            @Override
            public void onError(int code, Packet packet) {
                // Records the numeric code, so a failure shows up in the assertEquals message
                // instead of as a timeout.
                result.set(code);
            }
        });
        // Waiting for exactly one queued request shows the request was held rather than sent; this
        // can hold only because no activity has opened the link yet.
        DeviceNetwork.waitFor("the queued request", () -> requests.getWaitingRequestCount() == 1);

        Robolectric.buildActivity(LoginActivity.class).setup();
        DeviceNetwork.waitFor("the answer", () -> result.get() != null);
        assertEquals("ok", result.get());
        // The key joins country code and phone with a space, the form in which the stub server's
        // store holds it.
        assertNotNull(rule.server.store.codes.get("+1 5550123"));
    }
}
