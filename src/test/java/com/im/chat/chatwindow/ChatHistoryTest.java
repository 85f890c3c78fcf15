package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Read history: a tap on a contact's row in the chat list opens that chat (its input panel laid
 * out), where the messages that the contact sent show as rows, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void contactsMessagesShowAsRows() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.received(signedIn, bob, "Bob", "hi Alice");
        ChatFixture.received(signedIn, bob, "Bob", "are you there?");
        MainActivity home = signedIn.home;
        RecyclerView chats = ChatFixture.chatList(home);

        ChatFixture.row(chats, "Bob").findViewById(R.id.content_layout).performClick();
        SignedInRule.waitFor("the chat page", () -> home.getVFragment() instanceof ChatWindowFragment);
        assertEquals(Store.privateDialogId(signedIn.userId, bob), ((ChatWindowFragment) home.getVFragment()).getDialogId());
        ChatFixture.layOut(home);
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("Bob's messages, newest first", () -> ChatFixture.texts(list).equals(Arrays.asList("are you there?", "hi Alice")));
        // the whole history is shown: the chat's start, its "encrypted" title, heads it
        SignedInRule.waitFor("the chat's start", () -> list.get(list.size() - 1).isSecureMessage());
    }
}
