package com.im.chat.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Seeing the chat list: a chat that the server announces shows as a row with the other user's
 * name (the contact's name, not the bare user id); when he writes twice, the row previews his
 * latest message, with 2 unread.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void aChatThatTheServerAnnouncesShowsUnderTheContactsName() throws Exception {
        SignedInRule.waitFor("online", () -> user.server.online(user.userId));
        int bob = ChatFixture.addChat(user, "Bob");
        ChatListFixture.waitForRow(user, "Bob");
        assertEquals(Store.privateDialogId(user.userId, bob), ConversationRouter.getInstance(user.userId).getAllConversations().get(0).getDialogId());

        ChatFixture.receive(user, bob, "Kettle is on");
        ChatFixture.receive(user, bob, "Come over at four");
        View[] row = new View[1];
        SignedInRule.waitFor("2 unread and a preview in Bob's row", () -> (row[0] = ChatListFixture.row(ChatListFixture.chatList(user), "Bob")) != null
                && "2".contentEquals(((TextView) row[0].findViewById(R.id.unread_number_tip)).getText())
                && ((TextView) row[0].findViewById(R.id.tv_message)).getText().length() > 0);
        user.settle();
        String preview = ((TextView) ChatListFixture.row(ChatListFixture.chatList(user), "Bob").findViewById(R.id.tv_message)).getText().toString();
        assertTrue(preview, preview.contains("Come over at four"));
    }
}
