package com.im.chat.chatwindow;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import com.google.protobuf.ByteString;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.common.network.tcp.TcpClient;
import com.im.main.MainActivity;
import com.zenlenix.utils.NetworkUtils;
import im.Message;
import java.util.Collections;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Work offline, two jobs in one session in the signed-in user's own chat:
 * queue outgoing messages (a message sent while the device is offline shows as sending and is kept; when the
 * network is back and the app reconnects, it goes out once and is marked sent);
 * offline actions are queued and replayed (a reaction that the server can't take yet, its message not on the server
 * yet, is kept in the account's offline store and sent again when the link comes back; the server's answer then
 * updates the app's reaction cache).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineQueueTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void offlineMessageAndReactionGoOutOnReconnect() throws Exception {
        // Queue outgoing messages: sent offline, it goes out on reconnect.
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

        // Offline actions are queued and replayed: a reaction on the own chat's next message, which the server does
        // not have yet (the message above has the chat's first id).
        signedIn.settle();
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        SharedPreferences queue = RuntimeEnvironment.getApplication()
                .getSharedPreferences(signedIn.userId + "_com.im.chat.offline_storage.file", Context.MODE_PRIVATE);
        Store store = signedIn.server.store;
        Store.Chat chat;
        int next;
        synchronized (store) {
            chat = store.chats.get(dialog);
            next = chat.lastId + 1;
        }
        Depot.getRc(signedIn.userId).sendReactions(dialog, next, Collections.singletonList("\uD83D\uDC4D"), false);
        SignedInRule.waitFor("the reaction queued", () -> queue.getAll().size() == 1);
        synchronized (store) {
            chat.messages.put(next, Message.newBuilder().setDialogId(dialog).setMessageId(++chat.lastId).setSender(signedIn.userId)
                    .setSenderDeviceId(2).setTimestamp(store.tick()).setContent(ByteString.copyFromUtf8("x")).build());
        }
        TcpClient.getInstance(signedIn.userId).reconnect();
        SignedInRule.waitFor("the reaction on the server", () -> {
            synchronized (store) {
                return chat.reactions.containsKey(next);
            }
        });
        assertEquals(Collections.singletonList(signedIn.userId), chat.reactions.get(next).get("\uD83D\uDC4D"));
        SignedInRule.waitFor("the queue emptied", () -> queue.getAll().isEmpty());
        SignedInRule.waitFor("the app's reaction cache", () -> {
            im.MessageReaction known = Depot.getRc(signedIn.userId).getReaction(dialog, next).get();
            return known != null && known.getMyReactionsList().contains("\uD83D\uDC4D");
        });
    }
}
