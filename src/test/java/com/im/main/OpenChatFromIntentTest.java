package com.im.main;

import static org.junit.Assert.assertEquals;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.ChatWindowFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.Message;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Open a chat from an intent or notification: the intent that a message notice's reply builds
 * (MainActivity.createNotificationIntent, with its dialog_id and a typed reply) brings the home page
 * up with that chat open, and the reply is sent into it first.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenChatFromIntentTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void dialogIdOpensTheChatAndSendsTheReply() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        String dialogId = Store.privateDialogId(signedIn.userId, bob);
        MainActivity home = signedIn.home;

        signedIn.newIntent(MainActivity.createNotificationIntent(home, signedIn.userId, dialogId, "on my way"));
        SignedInRule.waitFor("Bob's chat", () -> home.getVFragment() instanceof ChatWindowFragment
                && dialogId.equals(((ChatWindowFragment) home.getVFragment()).getDialogId()));
        SignedInRule.waitFor("the reply on the server", () -> {
            synchronized (signedIn.server.store) {
                return !signedIn.server.store.chats.get(dialogId).messages.isEmpty();
            }
        });
        Message sent = signedIn.server.store.chats.get(dialogId).messages.firstEntry().getValue();
        assertEquals(signedIn.userId, sent.getSender());
        signedIn.settle();
    }
}
