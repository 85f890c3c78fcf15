package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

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
 * Edit a sent message: "Edit" in the menu of one's own message, new text and send, changes that
 * message's content on the server, with an edit that refers to it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditMessageTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void editedTextReplacesTheMessage() throws Exception {
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, signedIn.userId);
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("meet at 5");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();
        Store.Chat chat = signedIn.server.store.chats.computeIfAbsent(Store.privateDialogId(signedIn.userId, signedIn.userId), k -> new Store.Chat());
        SignedInRule.waitFor("the message on the server", () -> {
            synchronized (signedIn.server.store) {
                return !chat.messages.isEmpty();
            }
        });
        Message sent = chat.messages.firstEntry().getValue();
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("the sent row", () -> ChatFixture.texts(list).equals(Collections.singletonList("meet at 5")) && list.get(0).isSuccess());
        ChatFixture.layOut(home);

        ChatFixture.withText(ChatFixture.longPress(list, 0).getWindow().getDecorView(), home.getString(R.string.edit_has_blank)).performClick();
        SignedInRule.idle();
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("meet at 6");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();

        SignedInRule.waitFor("the edit on the server", () -> {
            synchronized (signedIn.server.store) {
                return chat.messages.lastEntry().getValue().getType() == Message.Type.EDIT;
            }
        });
        assertEquals(sent.getMessageId(), chat.messages.lastEntry().getValue().getReferencedMessage().getMessageId());
        assertNotEquals(sent.getContent(), chat.messages.get(sent.getMessageId()).getContent());
    }
}
