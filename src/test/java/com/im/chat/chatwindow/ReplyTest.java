package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import im.Message;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Reply to a message: "Reply" in a contact's message menu, then typed text and send, puts a
 * message on the server from this user that refers to the contact's message.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void replyRefersToTheMessage() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        int asked = ChatFixture.received(signedIn, bob, "Bob", "lunch at noon?");
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, bob);
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("Bob's message", () -> ChatFixture.texts(list).equals(Collections.singletonList("lunch at noon?")));
        ChatFixture.layOut(home);

        ChatFixture.withText(ChatFixture.longPress(list, 0).getWindow().getDecorView(), home.getString(R.string.msg_op_reply)).performClick();
        SignedInRule.idle();
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("yes");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();

        Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, bob));
        SignedInRule.waitFor("the reply on the server", () -> {
            synchronized (signedIn.server.store) {
                return chat.messages.lastEntry().getValue().getSender() == signedIn.userId;
            }
        });
        Message reply = chat.messages.lastEntry().getValue();
        assertEquals(asked, reply.getRepliedMessageId());
    }
}
