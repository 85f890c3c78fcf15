package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.Message;
import stubs.server.SignedInRule;

/**
 * Type and send text: in the signed-in user's own chat, typed text and the send button put one
 * message on the server, from this user and device, its content encrypted and signed.
 */
@RunWith(RobolectricTestRunner.class)
public class SendTextTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void typedTextReachesTheServerEncrypted() throws Exception {
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        ChatFixture.send(home, "hello");

        String dialog = "C-" + signedIn.userId + "-" + signedIn.userId;
        SignedInRule.waitFor("the message on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.chats.containsKey(dialog) && !signedIn.server.store.chats.get(dialog).messages.isEmpty();
            }
        });
        Message sent = signedIn.server.store.chats.get(dialog).messages.firstEntry().getValue();
        assertEquals(signedIn.userId, sent.getSender());
        assertEquals(1, sent.getSenderDeviceId());
        assertNotEquals("hello", sent.getContent().toStringUtf8());
        assertEquals(64, sent.getSignature().size());
    }
}
