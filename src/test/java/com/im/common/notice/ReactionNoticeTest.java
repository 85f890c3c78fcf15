package com.im.common.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.chat.ReadReactionsReq;
import im.chat.SendReactionsReq;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Reaction notifications, two jobs in one signed-in session:
 * <ul>
 * <li>show message notifications, reactions: a contact's reaction to the user's message (unread for the
 * user, the server tells the change it made) posts a notification with the emoji and the message.
 * A user without a public id has a name for the notification's self too;</li>
 * <li>a reaction notification goes when its reactions are read: the user reads them on another device,
 * the server tells this one (MessageReactionsReadNotif), and the notice of that message is cancelled.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class ReactionNoticeTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void reactionPostsANoticeThatReadingCancels() throws Exception {
        // Job: a reaction to my message posts a notice.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        int bob = ChatFixture.addChat(signedIn, "Bob");
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(bob, false));
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("dinner at eight?");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();
        Store store = signedIn.server.store;
        Store.Chat chat = store.chats.get(Store.privateDialogId(signedIn.userId, bob));
        SignedInRule.waitFor("my message on the server", () -> {
            synchronized (store) {
                return !chat.messages.isEmpty();
            }
        });
        signedIn.settle();
        home.onBackPressed();
        signedIn.toBackground();

        // Bob reacts from his device.
        assertEquals(0, signedIn.server.request(bob, 1, 267, SendReactionsReq.newBuilder().setDialogId(chat.id)
                .setMessageId(chat.messages.firstKey()).addEmoji("\uD83D\uDC4D").build()));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        SignedInRule.waitFor("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Reacted \uD83D\uDC4D to dinner at eight?", String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Job: reading the reactions elsewhere cancels the notice.
        // the user reads the reactions on another device (device 9)
        int messageId = chat.messages.firstKey();
        assertEquals(0, signedIn.server.request(signedIn.userId, 9, 268, ReadReactionsReq.newBuilder().setDialogId(chat.id)
                .addMessageIds(messageId).build()));
        SignedInRule.waitFor("the notification cancelled", () -> shadowOf(manager).getAllNotifications().isEmpty());
    }
}
