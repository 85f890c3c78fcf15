package com.im.chat.chatwindow;

import static org.junit.Assert.assertTrue;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import stubs.server.SignedInRule;

/**
 * Sent messages go from the input into the list: in a chat with a contact who wrote, two texts typed in the input bar
 * at the bottom of the screen, below the message list, and sent with its send button show as two rows, newest first,
 * each marked sent once the server has it, with the contact's message below them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SentRowTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void sentTextsShowAsRows() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.received(signedIn, bob, "Bob", "Ferry at 9?");
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, bob);
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("Bob's message", () -> ChatFixture.texts(list).equals(Collections.singletonList("Ferry at 9?")));
        int[] field = new int[2], rows = new int[2];
        ChatFixture.onScreen(home.findViewById(R.id.edit)).getLocationInWindow(field);
        list.getLocationInWindow(rows);
        assertTrue("the input bar is below the message list", field[1] >= rows[1] + list.getHeight());

        ChatFixture.send(home, "Yes, see you at the pier");
        SignedInRule.waitFor("the first sent row", () -> ChatFixture.texts(list).size() == 2 && list.get(0).isSuccess());
        ChatFixture.send(home, "Bring the map");
        SignedInRule.waitFor("the sent rows", () -> ChatFixture.texts(list).equals(Arrays.asList("Bring the map", "Yes, see you at the pier", "Ferry at 9?"))
                && list.get(0).isSuccess() && list.get(1).isSuccess());
    }
}
