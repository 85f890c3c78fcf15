package com.im.common.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.protobuf.ByteString;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.TcpClient;
import com.zenlenix.database.Conversation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import im.Message;
import im.content.Content;
import im.content.Text;
import im.notif.MessageCreatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Show message notifications, delayed: a message whose push holds its notice back until a server time
 * (silent_until) is stored and listed at once, but its notification shows only once that time has come.
 */
@RunWith(RobolectricTestRunner.class)
public class DelayNoticeTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void noticeWaitsForServerTime() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        int bob = ChatFixture.addChat(signedIn, "Bob");
        signedIn.toBackground();
        // Bob's message as his device signs it (ChatFixture keeps his identity key), pushed with a delay.
        Field keys = ChatFixture.class.getDeclaredField("KEYS");
        keys.setAccessible(true);
        ECKeyPair key = ((Map<Integer, ECKeyPair>) keys.get(null)).get(bob);
        Store store = signedIn.server.store;
        Message m;
        synchronized (store) {
            byte[] content = Content.newBuilder().setText(Text.newBuilder().setText("later")).build().toByteArray();
            Store.Chat chat = store.chats.get(Store.privateDialogId(signedIn.userId, bob));
            m = Message.newBuilder().setDialogId(chat.id).setMessageId(++chat.lastId).setClientMessageId(bob + "_1_" + chat.lastId + "_0")
                    .setSender(bob).setSenderDeviceId(1).setSenderIkeyVer(1).setContentFormatVer(2).setTimestamp(store.tick())
                    .setContent(ByteString.copyFrom(content)).setSignature(ByteString.copyFrom(Curve.calculateSignature(key.getPrivateKey(), content))).build();
            chat.messages.put(m.getMessageId(), m);
        }
        long until = TcpClient.getInstance(signedIn.userId).getServerTime() + 600_000;
        signedIn.server.push(signedIn.userId, -1, 62, MessageCreatedNotif.newBuilder().setMessage(m).setSilentUntil(until).build());

        SignedInRule.waitFor("the message in the chat list", () -> {
            Conversation c = ConversationRouter.getInstance(signedIn.userId).getConversation(m.getDialogId(), false);
            return c != null && "later".equals(String.valueOf(c.getSummary()));
        });
        signedIn.settle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // Ten minutes later by the app's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        SignedInRule.waitFor("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("later", String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
