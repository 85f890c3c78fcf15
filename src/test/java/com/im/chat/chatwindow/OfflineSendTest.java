package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.im.chat.chatwindow.list.ChatListView;
import com.im.common.network.tcp.TcpClient;
import com.im.main.MainActivity;
import com.zenlenix.utils.NetworkUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Collections;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Queue outgoing messages: a message sent while the device is offline shows as sending and is
 * kept; when the network is back and the app reconnects, it goes out once and is marked sent.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSendTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void messageSentOfflineGoesOutOnReconnect() throws Exception {
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, signedIn.userId);
        ChatListView list = ChatFixture.list(home);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network wifi = cm.getActiveNetwork();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onLost(wifi);
        TcpClient link = TcpClient.getInstance(signedIn.userId);
        link.getChannelContext().channel().close().sync();
        SignedInRule.waitFor("the link down", () -> !NetworkUtils.isConnected() && link.getConnectState() == TcpClient.ConnectState.disConnect);

        ChatFixture.send(home, "sent offline");
        SignedInRule.waitFor("the sending row", () -> ChatFixture.texts(list).equals(Collections.singletonList("sent offline")));
        String dialog = Store.privateDialogId(signedIn.userId, signedIn.userId);
        assertTrue(list.get(0).isSending());
        synchronized (signedIn.server.store) {
            assertTrue(!signedIn.server.store.chats.containsKey(dialog) || signedIn.server.store.chats.get(dialog).messages.isEmpty());
        }

        // The network comes back and the user returns to the app, which reconnects.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onCapabilitiesChanged(wifi, caps);
        signedIn.toBackground();
        signedIn.toForeground();
        SignedInRule.waitFor("the message sent", () -> list.get(0).isSuccess());
        synchronized (signedIn.server.store) {
            assertEquals(1, signedIn.server.store.chats.get(dialog).messages.size());
        }
    }
}
