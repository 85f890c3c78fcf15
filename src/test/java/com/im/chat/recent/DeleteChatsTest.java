package com.im.chat.recent;

import static org.junit.Assert.assertFalse;

import com.im.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;

/**
 * Delete chats from the home page's edit bar: the selected chat leaves the list, and the server is
 * told (DELETE_DIALOGS), so the user's other devices drop it too; the chat not selected stays.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteChatsTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void deletesTheSelectedChatOnTheServerToo() throws InterruptedException {
        SignedInRule.waitFor("online", () -> user.server.online(user.userId));
        String bob = ChatListFixture.addChat(user, "Bob");
        String carol = ChatListFixture.addChat(user, "Carol");
        ChatListFixture.waitForRow(user, "Carol");
        user.settle();
        ChatListFixture.chatList(user).getRootView().findViewById(R.id.edit_view).performClick();
        SignedInRule.idle();
        ChatListFixture.waitForRow(user, "Bob").findViewById(R.id.content_layout).performClick();
        SignedInRule.idle();
        user.home.findViewById(R.id.delete_iv).performClick();
        SignedInRule.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("Bob deleted on the server", () -> deleted(bob));
        user.home.findViewById(R.id.edit_ok_iv).performClick();
        SignedInRule.waitFor("Bob off the list", () -> ChatListFixture.row(ChatListFixture.chatList(user), "Bob") == null);
        assertFalse("Carol stays", deleted(carol));
        user.settle();
    }

    private boolean deleted(String dialogId) {
        synchronized (user.server.store) {
            return user.server.store.chats.get(dialogId).seat(user.userId).deleted;
        }
    }
}
