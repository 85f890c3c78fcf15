package com.im.common.network.tcp;

import static org.junit.Assert.assertEquals;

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
 * Call the server, identical requests: a request equal to one still in flight (same command and
 * body) is not sent again; once the link is up, both callers get the answer to the first.
 */
@RunWith(RobolectricTestRunner.class)
public class CoalescedRequestTest {
    @Rule
    public final ImServerRule rule = new ImServerRule();

    @Test
    public void anEqualRequestSharesTheAnswerOfTheFirst() throws Exception {
        DeviceNetwork.forgetEarlierServers();
        DeviceNetwork.goOnline();
        ReqManager requests = ReqManager.getInstance(-1);
        SendCodeReq req = SendCodeReq.newBuilder().setCountryCode("+1").setPhone("5550123").build();
        AtomicReference<Object> first = new AtomicReference<>();
        AtomicReference<Object> second = new AtomicReference<>();
        int seq = requests.sendCode(req, answerTo(first));
        requests.sendCode(req, answerTo(second)); // behind the first on the app's one request thread

        Robolectric.buildActivity(LoginActivity.class).setup();
        DeviceNetwork.waitFor("both answers", () -> first.get() != null && second.get() != null);
        assertEquals(seq, first.get());
        assertEquals(seq, second.get());
    }

    private static TcpReqObserver<Object> answerTo(AtomicReference<Object> result) {
        return new TcpReqObserver<Object>(false) {
            @Override
            public Object parseFromPB(Packet packet) {
                return packet.getSeq();
            }

            @Override
            public void onSuccess(Object resp) {
                result.set(resp);
            }

            @Override
            public void onError(int code, Packet packet) {
                result.set("error " + code);
            }
        };
    }
}
