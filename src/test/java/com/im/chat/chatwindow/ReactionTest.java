package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * React with emoji: in a contact's message menu (long press), a tap on an emoji of the reaction bar
 * sends the reaction to the server, and the message shows it as a chip.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactionTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void anEmojiPickedInTheMenuReachesTheServerAndShows() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        int id = ChatFixture.received(signedIn, bob, "Bob", "like me");
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, bob);
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("Bob's message", () -> ChatFixture.texts(list).equals(Collections.singletonList("like me")));
        ChatFixture.layOut(home);

        Dialog menu = ChatFixture.longPress(list, 0);
        ChatFixture.withText(menu.getWindow().getDecorView(), "\uD83D\uDC4D").performClick();
        Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, bob));
        SignedInRule.waitFor("the reaction on the server", () -> {
            synchronized (signedIn.server.store) {
                return chat.reactions.containsKey(id);
            }
        });
        Map<String, List<Integer>> given = chat.reactions.get(id);
        assertEquals(Collections.singletonList(signedIn.userId), given.get("\uD83D\uDC4D"));
        SignedInRule.waitFor("the chip on the message", () -> {
            MessageItemModel row = list.get(0);
            return row.getReactionView() != null && !row.getReactionView().hasNoReactions();
        });
    }
}
