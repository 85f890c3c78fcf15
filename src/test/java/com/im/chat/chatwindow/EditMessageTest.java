package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import im.Message;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Edit a sent message: of two sent messages, "Edit" in the older one's menu, new text and send, changes that
 * message's content on the server, with an edit that refers to it, and its row shows the new text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EditMessageTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void editedTextReplacesTheMessage() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, bob);
        ChatListView list = ChatFixture.list(home);
        ChatFixture.send(home, "meet at 5");
        SignedInRule.waitFor("the first sent row", () -> ChatFixture.texts(list).size() == 1 && list.get(0).isSuccess());
        ChatFixture.send(home, "at the pier");
        Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, bob));
        SignedInRule.waitFor("the sent rows", () -> ChatFixture.texts(list).equals(Arrays.asList("at the pier", "meet at 5"))
                && list.get(0).isSuccess() && list.get(1).isSuccess());
        Message sent = chat.messages.firstEntry().getValue();
        ChatFixture.layOut(home);

        ChatFixture.withText(ChatFixture.longPress(list, 1).getWindow().getDecorView(), home.getString(R.string.edit_has_blank)).performClick();
        SignedInRule.idle();
        ChatFixture.send(home, "meet at 6");

        SignedInRule.waitFor("the edited row", () -> ChatFixture.texts(list).equals(Arrays.asList("at the pier", "meet at 6")));
        assertEquals(Message.Type.EDIT, chat.messages.lastEntry().getValue().getType());
        assertEquals(sent.getMessageId(), chat.messages.lastEntry().getValue().getReferencedMessage().getMessageId());
        assertNotEquals(sent.getContent(), chat.messages.get(sent.getMessageId()).getContent());
    }
}
