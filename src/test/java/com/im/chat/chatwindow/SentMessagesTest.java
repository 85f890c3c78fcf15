package com.im.chat.chatwindow;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.main.MainActivity;
import im.Message;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * The user's own messages in the chat with a contact (Bob), three jobs in one session:
 * sent messages go from the input into the list (two texts typed in the input bar at the bottom of the screen, below
 * the message list, and sent show as two rows, newest first, each marked sent once the server has it, with the
 * contact's message below them);
 * edit a sent message (of two more sent messages, "Edit" in the older one's menu, new text and send, changes that
 * message's content on the server, with an edit that refers to it, and its row shows the new text);
 * delete a sent message for me only ("Delete", then "delete for me", removes the row here and leaves the message on
 * the server for the contact: the delete's flag means "for everyone").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SentMessagesTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void sentRowsEditAndDeleteForMe() throws Exception {
        // Sent messages go from the input into the list.
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.received(signedIn, bob, "Bob", "Ferry at 9?");
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, bob);
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("Bob's message", () -> ChatFixture.texts(list).equals(Arrays.asList("Ferry at 9?")));
        int[] field = new int[2], rows = new int[2];
        ChatFixture.onScreen(home.findViewById(R.id.edit)).getLocationInWindow(field);
        list.getLocationInWindow(rows);
        assertTrue("the input bar is below the message list", field[1] >= rows[1] + list.getHeight());
        ChatFixture.send(home, "Yes, see you at the pier");
        SignedInRule.waitFor("the first sent row", () -> ChatFixture.texts(list).size() == 2 && list.get(0).isSuccess());
        ChatFixture.send(home, "Bring the map");
        SignedInRule.waitFor("the sent rows", () -> ChatFixture.texts(list).equals(Arrays.asList("Bring the map", "Yes, see you at the pier", "Ferry at 9?"))
                && list.get(0).isSuccess() && list.get(1).isSuccess());

        // Edit a sent message: two more sent (the chat is open with the three rows above), the older one edited.
        ChatFixture.send(home, "meet at 5");
        SignedInRule.waitFor("the first sent row", () -> ChatFixture.texts(list).size() == 3 + 1 && list.get(0).isSuccess());
        ChatFixture.send(home, "at the pier");
        Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, bob));
        SignedInRule.waitFor("the sent rows", () -> ChatFixture.texts(list).equals(Arrays.asList("at the pier", "meet at 5", "Bring the map", "Yes, see you at the pier", "Ferry at 9?"))
                && list.get(0).isSuccess() && list.get(1).isSuccess());
        Message sent;
        synchronized (signedIn.server.store) {
            sent = chat.messages.lowerEntry(chat.messages.lastKey()).getValue();
        }
        ChatFixture.layOut(home);
        ChatFixture.withText(ChatFixture.longPress(list, 1).getWindow().getDecorView(), home.getString(R.string.edit_has_blank)).performClick();
        SignedInRule.idle();
        ChatFixture.send(home, "meet at 6");
        SignedInRule.waitFor("the edited row", () -> ChatFixture.texts(list).equals(Arrays.asList("at the pier", "meet at 6", "Bring the map", "Yes, see you at the pier", "Ferry at 9?")));
        assertEquals(Message.Type.EDIT, chat.messages.lastEntry().getValue().getType());
        assertEquals(sent.getMessageId(), chat.messages.lastEntry().getValue().getReferencedMessage().getMessageId());
        assertNotEquals(sent.getContent(), chat.messages.get(sent.getMessageId()).getContent());

        // Delete a sent message for me only: one more sent (five rows above it), deleted here, kept on the server.
        ChatFixture.send(home, "only mine");
        SignedInRule.waitFor("the sent row", () -> ChatFixture.texts(list).size() == 5 + 1 && "only mine".equals(ChatFixture.texts(list).get(0)) && list.get(0).isSuccess());
        int mine;
        synchronized (signedIn.server.store) {
            mine = chat.messages.lastKey();
        }
        ChatFixture.layOut(home);
        ChatFixture.withText(ChatFixture.longPress(list, 0).getWindow().getDecorView(), home.getString(R.string.delete_has_blank)).performClick();
        SignedInRule.idle();
        ChatFixture.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.media_delete_for_mine)).performClick();
        SignedInRule.waitFor("the row removed", () -> ChatFixture.rows(list) == 5);
        signedIn.settle();
        synchronized (signedIn.server.store) {
            assertNotEquals(Message.Type.DELETED, chat.messages.get(mine).getType());
        }
    }
}
