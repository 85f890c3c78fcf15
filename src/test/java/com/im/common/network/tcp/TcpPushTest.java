/*
 * Injects frames into the default link just below its TLS handler, so they reach the decoder as if
 * they had come over the wire, and listens on the EventBus for TCP_NTF_RS_62. The first frame must
 * arrive as an event whose payload is the decoded Packet. With LockManager's destroyed mode on, a
 * second frame must produce no event. Destroyed mode is switched off at the end because
 * LockManager.getInstance is shared state.
 */
package com.im.common.network.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.im.common.network.DeviceNetwork;
import com.im.common.pbManageCenter.Packet;
import com.im.setting.screenlock.LockManager;
import com.im.user.sign.LoginActivity;
import com.zenlenix.utils.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import stubs.server.ImServerRule;

/**
 * A push frame (flag 3) that arrives on the app's link is decoded and published as
 * TCP_NTF_RS_&lt;cmd&gt; with the packet; while the screen lock's destroyed mode is on it is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpPushTest {
    @Rule
    public final ImServerRule rule = new ImServerRule();

    @Test
    public void pushesReachTheirSubscribersUnlessDestroyedModeIsOn() throws Exception {
        DeviceNetwork.forgetEarlierServers();
        DeviceNetwork.goOnline();
        Robolectric.buildActivity(LoginActivity.class).setup();
        TcpClient client = TcpClient.getDefaultInstance();
        DeviceNetwork.waitFor("the link", () -> client.getConnectState() == TcpClient.ConnectState.connected);

        AtomicReference<EventBus.Event> heard = new AtomicReference<>();
        EventBus.getInstance().subscribe("TCP_NTF_RS_62", "TcpPushTest", false, new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                heard.set(event);
            }

            @Override
            public void onObserverException(String msg) {
            }
        });
        arrive(client, 62, "new message");
        DeviceNetwork.waitFor("the push", () -> heard.get() != null);
        assertEquals("TCP_NTF_RS_62", heard.get().target);
        assertEquals("new message", new String(((Packet) heard.get().payload).getContent()));

        // Clearing the reference lets the null check below catch any event from the second frame
        // instead of still seeing the first one.
        heard.set(null);
        LockManager.getInstance().setDestroyedMode(true);
        arrive(client, 62, "dropped");
        // No event is expected, so there is nothing to wait for: the sleep gives the network
        // thread time to deliver, and idle runs whatever was posted to the main looper before the
        // absence is asserted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(heard.get());
        LockManager.getInstance().setDestroyedMode(false);
    }

    /** A frame as the server writes it, read from the wire below the TLS layer. */
    private static void arrive(TcpClient client, int cmd, String body) {
        // Firing from the handler named "tls" passes the bytes to the handlers after it, so they
        // skip decryption but take the same decode path as real traffic.
        ChannelHandlerContext tls = client.getChannelContext().pipeline().context("tls");
        byte[] bytes = body.getBytes();
        // Uses the same 13-byte header the decoder expects: the head, flag 3 for a push, the
        // command, seq 0 and the body length, followed by the body.
        ByteBuf frame = tls.alloc().buffer().writeShort(0xE04A).writeByte(3).writeShort(cmd).writeInt(0)
                .writeInt(bytes.length).writeBytes(bytes);
        // Runs fireChannelRead on the channel's event loop, where Netty pipeline events are meant
        // to run, rather than on the test thread.
        tls.executor().execute(() -> tls.fireChannelRead(frame));
    }
}
