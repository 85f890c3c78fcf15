/*
 * Connects the default link from the login screen, then sets the client's server clock an hour
 * into the past with setServerTime and subscribes to EVENT_TIME_CHANGE. A requestServerTime call
 * must then bring the clock back within five seconds of the device clock and publish the event.
 * The skew is asserted first, so the final wait cannot pass on a clock that never changed.
 */
package com.im.common.network.tcp;

import static org.junit.Assert.assertTrue;

import com.im.common.network.DeviceNetwork;
import com.im.user.sign.LoginActivity;
import com.zenlenix.utils.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import stubs.server.ImServerRule;

/**
 * The server-corrected clock: a stale offset is replaced by GET_TIME's answer over the link, and
 * the clock's listeners hear EVENT_TIME_CHANGE.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTimeTest {
    @Rule
    public final ImServerRule rule = new ImServerRule();

    @Test
    public void getTimeCorrectsTheClockAndTellsItsListeners() throws Exception {
        DeviceNetwork.forgetEarlierServers();
        DeviceNetwork.goOnline();
        Robolectric.buildActivity(LoginActivity.class).setup();
        TcpClient client = TcpClient.getDefaultInstance();
        DeviceNetwork.waitFor("the link", () -> client.getConnectState() == TcpClient.ConnectState.connected);

        // 3_600_000 ms is one hour; the following assertion requires more than 3_000_000 ms of
        // lag, which leaves room for time that passes between the two reads.
        client.setServerTime(System.currentTimeMillis() - 3_600_000L);
        assertTrue(System.currentTimeMillis() - client.getServerTime() > 3_000_000L);
        AtomicBoolean changed = new AtomicBoolean();
        // Subscribes before the request is sent, so the event cannot be published before a
        // listener exists.
        EventBus.getInstance().subscribe("EVENT_TIME_CHANGE", "ServerTimeTest", false, new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                changed.set(true);
            }

            @Override
            public void onObserverException(String msg) {
            }
        });
        ReqManager.getInstance(-1).requestServerTime(null, true);
        // The five-second tolerance absorbs the round trip to the local stub server and the time
        // spent pumping the looper.
        DeviceNetwork.waitFor("the corrected clock", () -> Math.abs(System.currentTimeMillis() - client.getServerTime()) < 5_000L);
        DeviceNetwork.waitFor("the time-change event", changed::get);
    }
}
