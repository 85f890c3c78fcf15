package com.im.chat.chatwindow.controller.others;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.protobuf.ByteString;
import com.im.chat.chatwindow.controller.Depot;
import com.im.common.network.tcp.TcpClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import im.Message;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Offline actions are queued and replayed: a reaction that the server can't take yet (its message
 * has not reached the server) is kept in the account's offline store, and sent again when the link
 * comes back; the server's answer then updates the app's reaction cache.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineStorageTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aFailedReactionIsReplayedWhenTheLinkComesBack() throws Exception {
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        String dialog = Store.privateDialogId(signedIn.userId, signedIn.userId);
        SharedPreferences queue = RuntimeEnvironment.getApplication()
                .getSharedPreferences(signedIn.userId + "_com.im.chat.offline_storage.file", Context.MODE_PRIVATE);

        Depot.getRc(signedIn.userId).sendReactions(dialog, 1, Collections.singletonList("\uD83D\uDC4D"), false);
        SignedInRule.waitFor("the reaction queued", () -> queue.getAll().size() == 1);

        Store store = signedIn.server.store;
        Store.Chat chat;
        synchronized (store) {
            chat = store.chats.get(dialog);
            chat.messages.put(1, Message.newBuilder().setDialogId(dialog).setMessageId(++chat.lastId).setSender(signedIn.userId)
                    .setSenderDeviceId(2).setTimestamp(store.tick()).setContent(ByteString.copyFromUtf8("x")).build());
        }
        TcpClient.getInstance(signedIn.userId).reconnect();
        SignedInRule.waitFor("the reaction on the server", () -> {
            synchronized (store) {
                return chat.reactions.containsKey(1);
            }
        });
        assertEquals(Collections.singletonList(signedIn.userId), chat.reactions.get(1).get("\uD83D\uDC4D"));
        SignedInRule.waitFor("the queue emptied", () -> queue.getAll().isEmpty());
        SignedInRule.waitFor("the app's reaction cache", () -> {
            im.MessageReaction known = Depot.getRc(signedIn.userId).getReaction(dialog, 1).get();
            return known != null && known.getMyReactionsList().contains("\uD83D\uDC4D");
        });
    }
}
