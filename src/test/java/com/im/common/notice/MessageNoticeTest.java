package com.im.common.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * A contact's messages while the app is in the background, one job after another in one signed-in session:
 * <ul>
 * <li>show message notifications: a message from a contact posts one system notification on its chat's channel:
 * a message notice with the chat's title, the sender and the text as preview;</li>
 * <li>act from a notification: the reply typed into a message notification's inline reply goes to the chat as a
 * message from this user, and the notification goes away;</li>
 * <li>open a chat from a notification: a tap on a message's notification brings up the home page with that chat
 * open, the message in it.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class MessageNoticeTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void backgroundMessageNotices() throws Exception {
        // Job: a background message posts a notification.
        // The user has allowed the app's notifications.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        int bob = ChatFixture.addChat(signedIn, "Bob");
        signedIn.toBackground();
        ChatFixture.receive(signedIn, bob, "see you at noon");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SignedInRule.waitFor("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notice = shown.get(0);
        assertEquals(Notification.CATEGORY_MESSAGE, notice.category);
        assertNotNull(manager.getNotificationChannel(notice.getChannelId()));
        assertEquals("Bob", String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE)));
        assertEquals("see you at noon", String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Bundle message = (Bundle) notice.extras.getParcelableArray(Notification.EXTRA_MESSAGES)[0];
        assertEquals("Bob", String.valueOf(message.getCharSequence("sender")));
        assertEquals("see you at noon", String.valueOf(message.getCharSequence("text")));

        // Job: the inline reply sends a message.
        Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, bob));
        int before;
        synchronized (signedIn.server.store) {
            before = chat.messages.size();
        }
        manager.cancelAll(); // the first job's notice taken down, so that the reply goes from the next message's notice
        signedIn.settle();
        ChatFixture.receive(signedIn, bob, "lunch at noon?");
        SignedInRule.waitFor("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification.Action reply = shadowOf(manager).getAllNotifications().get(0).actions[0];
        RemoteInput[] inputs = reply.getRemoteInputs();
        Bundle typed = new Bundle();
        typed.putCharSequence(inputs[0].getResultKey(), "yes");
        Intent answer = new Intent();
        RemoteInput.addResultsToIntent(inputs, answer, typed);
        reply.actionIntent.send(app, 0, answer);
        SignedInRule.waitFor("the reply on the server", () -> {
            synchronized (signedIn.server.store) {
                return chat.messages.lastEntry().getValue().getSender() == signedIn.userId;
            }
        });
        assertEquals(before + 2, chat.messages.size());
        SignedInRule.waitFor("the notification gone", () -> shadowOf(manager).getAllNotifications().isEmpty());

        // Job: a tap on the notice opens the chat (the app is still in the background).
        String dialogId = Store.privateDialogId(signedIn.userId, bob);
        ChatFixture.receive(signedIn, bob, "meet at the gate");
        SignedInRule.waitFor("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification tapped = shadowOf(manager).getAllNotifications().get(0);
        while (shadowOf(app).getNextStartedActivity() != null) ; // screens opened before
        tapped.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap opens nothing", open);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        signedIn.toForeground();
        signedIn.newIntent(open);
        MainActivity home = signedIn.home;
        SignedInRule.waitFor("Bob's chat with the message", () -> home.getVFragment() instanceof ChatWindowFragment
                && dialogId.equals(((ChatWindowFragment) home.getVFragment()).getDialogId())
                && ChatFixture.withText(home.getWindow().getDecorView(), "meet at the gate") != null);
        signedIn.settle();
    }
}
