package com.im.chat.chatwindow;

import static org.junit.Assert.assertNotEquals;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import im.Message;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Delete a sent message for me only: "Delete", then "delete for me", removes the row here and
 * leaves the message on the server for the contact (the delete's flag means "for everyone").
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteForMeTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void deletedForMeStaysOnTheServer() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, bob);
        ChatFixture.send(home, "only mine");
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("the sent row", () -> ChatFixture.texts(list).equals(Collections.singletonList("only mine")) && list.get(0).isSuccess());
        ChatFixture.layOut(home);

        ChatFixture.withText(ChatFixture.longPress(list, 0).getWindow().getDecorView(), home.getString(R.string.delete_has_blank)).performClick();
        SignedInRule.idle();
        ChatFixture.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.media_delete_for_mine)).performClick();
        SignedInRule.waitFor("the row removed", () -> ChatFixture.rows(list) == 0);
        signedIn.settle();
        Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, bob));
        synchronized (signedIn.server.store) {
            assertNotEquals(Message.Type.DELETED, chat.messages.firstEntry().getValue().getType());
        }
    }
}
