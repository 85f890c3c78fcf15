package com.im.chat.chatwindow;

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
 * Delete a sent message for everyone: in a chat with a contact, "Delete for everyone" in the menu
 * of one's own message deletes that message on the server for both.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteForEveryoneTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void deletedMessageIsGoneForAll() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, bob);
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("wrong chat");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("the sent row", () -> ChatFixture.texts(list).equals(Collections.singletonList("wrong chat")) && list.get(0).isSuccess());
        ChatFixture.layOut(home);

        ChatFixture.withText(ChatFixture.longPress(list, 0).getWindow().getDecorView(), home.getString(R.string.msg_op_revoke)).performClick();
        Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, bob));
        SignedInRule.waitFor("the deleted message on the server", () -> {
            synchronized (signedIn.server.store) {
                return chat.messages.firstEntry().getValue().getType() == Message.Type.DELETED;
            }
        });
    }
}
