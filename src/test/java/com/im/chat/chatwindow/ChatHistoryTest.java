package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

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
 * out), where the messages that the contact sent show as rows in order, and one that arrives
 * while the chat is open is added as the newest.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void contactsMessagesShowAsRows() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.receive(signedIn, bob, "hi Alice");
        ChatFixture.receive(signedIn, bob, "are you there?");
        MainActivity home = signedIn.home;
        RecyclerView chats = ChatFixture.chatList(home);
        ChatFixture.waitFor("Bob's row with his message", () -> ChatFixture.row(chats, "Bob") != null
                && ((TextView) ChatFixture.row(chats, "Bob").findViewById(R.id.tv_message)).getText().length() > 0);

        ChatFixture.row(chats, "Bob").findViewById(R.id.content_layout).performClick();
        ChatFixture.waitFor("the chat page", () -> home.getVFragment() instanceof ChatWindowFragment);
        assertEquals(Store.privateDialogId(signedIn.userId, bob), ((ChatWindowFragment) home.getVFragment()).getDialogId());
        ChatFixture.layOut(home);
        ChatListView list = ChatFixture.list(home);
        ChatFixture.waitFor("Bob's messages", () -> ChatFixture.texts(list).equals(Arrays.asList("are you there?", "hi Alice")));

        ChatFixture.receive(signedIn, bob, "hello?");
        ChatFixture.waitFor("the new message", () -> ChatFixture.texts(list).equals(Arrays.asList("hello?", "are you there?", "hi Alice")));
    }
}
