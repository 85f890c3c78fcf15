package com.im.common.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.recent.MessageTarget;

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
 * A reaction notification goes when its reactions are read: the user reads them on another device,
 * the server tells this one (MessageReactionsReadNotif), and the notice of that message is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactionNoticeReadTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void readingTheReactionsElsewhereCancelsTheNotice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        int bob = ChatFixture.addChat(signedIn, "Bob");
        signedIn.openChat(new MessageTarget(bob, false));
        ((InputPanelEditText) signedIn.home.findViewById(R.id.edit)).setText("dinner at eight?");
        SignedInRule.idle();
        signedIn.home.findViewById(R.id.send_shadow).performClick();
        Store store = signedIn.server.store;
        Store.Chat chat = store.chats.get(Store.privateDialogId(signedIn.userId, bob));
        SignedInRule.waitFor("my message on the server", () -> {
            synchronized (store) {
                return !chat.messages.isEmpty();
            }
        });
        signedIn.settle();
        signedIn.home.onBackPressed();
        signedIn.toBackground();
        int messageId = chat.messages.firstKey();
        assertEquals(0, signedIn.server.request(bob, 1, 267, SendReactionsReq.newBuilder().setDialogId(chat.id)
                .setMessageId(messageId).addEmoji("\uD83D\uDC4D").build()));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        SignedInRule.waitFor("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());

        // the user reads the reactions on another device (device 9)
        assertEquals(0, signedIn.server.request(signedIn.userId, 9, 268, ReadReactionsReq.newBuilder().setDialogId(chat.id)
                .addMessageIds(messageId).build()));
        SignedInRule.waitFor("the notification cancelled", () -> shadowOf(manager).getAllNotifications().isEmpty());
    }
}
