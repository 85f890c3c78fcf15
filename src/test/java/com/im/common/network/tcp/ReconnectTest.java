/*
 * Closes the live channel of the default TcpClient, then waits for the client to leave the
 * connected state and regain it on its own. assertNotSame shows that a fresh channel was opened,
 * rather than the old one being reported again.
 */
package com.im.common.network.tcp;

import static org.junit.Assert.assertNotSame;

import com.im.common.network.DeviceNetwork;
import com.im.user.sign.LoginActivity;

import io.netty.channel.Channel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ImServerRule;

/** A dropped link is rebuilt by itself: a new channel to the gateway, handshake, "connected" again. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
    @Rule
    public final ImServerRule rule = new ImServerRule();

    @Test
    public void droppedLinkConnectsAgain() throws Exception {
        DeviceNetwork.forgetEarlierServers();
        DeviceNetwork.goOnline();
        Robolectric.buildActivity(LoginActivity.class).setup();
        TcpClient client = TcpClient.getDefaultInstance();
        DeviceNetwork.waitFor("the link", () -> client.getConnectState() == TcpClient.ConnectState.connected);
        Channel first = client.getChannelContext().channel();

        // sync blocks until the close has completed, so the state check that follows observes the
        // drop instead of racing with it.
        first.close().sync();
        // Waiting for the drop first stops the next wait from passing on the old connection before
        // any reconnect has happened.
        DeviceNetwork.waitFor("the drop", () -> client.getConnectState() != TcpClient.ConnectState.connected);
        DeviceNetwork.waitFor("the new link", () -> client.getConnectState() == TcpClient.ConnectState.connected);
        assertNotSame(first, client.getChannelContext().channel());
    }
}
