package com.im.common.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import com.google.protobuf.ByteString;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.MessageTarget;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.TcpClient;
import com.zenlenix.database.Conversation;
import im.Message;
import im.content.Content;
import im.content.Text;
import im.notif.MessageCreatedNotif;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * A contact's message while the app is in the background, two jobs in one signed-in session:
 * <ul>
 * <li>badge and shortcuts: on a launcher that takes badge broadcasts, an unread message from a contact sets the
 * app's badge to 1, and its notification leaves a dynamic shortcut that opens that chat;</li>
 * <li>show message notifications, delayed: a message whose push holds its notice back until a server time
 * (silent_until) is stored and listed at once, but its notification shows only once that time has come (from
 * Carol here, as Bob's chat holds the first job's message).</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMessageNoticeTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void badgeShortcutAndDelayedNotice() throws Exception {
        // Job: an unread message sets the badge and a shortcut.
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("samsung");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        int bob = ChatFixture.addChat(signedIn, "Bob");
        signedIn.toBackground();
        ChatFixture.receive(signedIn, bob, "lunch at noon?");

        SignedInRule.waitFor("the badge of 1", () -> badge(app) == 1);
        ShortcutManager shortcuts = (ShortcutManager) app.getSystemService(Context.SHORTCUT_SERVICE);
        SignedInRule.waitFor("the chat's shortcut", () -> !shortcuts.getDynamicShortcuts().isEmpty());
        List<ShortcutInfo> dynamic = shortcuts.getDynamicShortcuts();
        assertEquals(1, dynamic.size());
        String dialogId = stubs.server.Store.privateDialogId(signedIn.userId, bob);
        assertEquals(signedIn.userId + "::" + dialogId, dynamic.get(0).getId());
        assertEquals(dialogId, dynamic.get(0).getIntent().getStringExtra("dialog_id"));

        // Job: a delayed notice waits for the server time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The first job's message read (its notice goes), and Carol's chat (Bob's holds the first job's message),
        // made with the app in front as in the first job.
        signedIn.toForeground();
        signedIn.openChat(new MessageTarget(bob, false));
        NotificationManager shade = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        SignedInRule.waitFor("the first job's notice gone", () -> shadowOf(shade).getAllNotifications().isEmpty());
        signedIn.home.onBackPressed();
        signedIn.settle();
        int carol = ChatFixture.addChat(signedIn, "Carol");
        signedIn.toBackground();
        // Carol's message as her device signs it (ChatFixture keeps her identity key), pushed with a delay.
        Field keys = ChatFixture.class.getDeclaredField("KEYS");
        keys.setAccessible(true);
        ECKeyPair key = ((Map<Integer, ECKeyPair>) keys.get(null)).get(carol);
        Store store = signedIn.server.store;
        Message m;
        synchronized (store) {
            byte[] content = Content.newBuilder().setText(Text.newBuilder().setText("later")).build().toByteArray();
            Store.Chat chat = store.chats.get(Store.privateDialogId(signedIn.userId, carol));
            m = Message.newBuilder().setDialogId(chat.id).setMessageId(++chat.lastId).setClientMessageId(carol + "_1_" + chat.lastId + "_0")
                    .setSender(carol).setSenderDeviceId(1).setSenderIkeyVer(1).setContentFormatVer(2).setTimestamp(store.tick())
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

    /** The count of the newest badge broadcast, -1 when none was sent. */
    private static int badge(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                assertEquals(app.getPackageName(), sent.get(i).getStringExtra("badge_count_package_name"));
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }
}
