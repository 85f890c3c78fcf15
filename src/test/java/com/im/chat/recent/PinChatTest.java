package com.im.chat.recent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Pin chats from the list: the swipe action "Pin", shown by a right swipe on an older chat (Bob, below Carol, who wrote last) pins it on the server,
 * and the list then shows it above Carol, with "Unpin" in its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PinChatTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void thePinActionPinsTheChatOnTopAndOnTheServer() throws Exception {
        SignedInRule.waitFor("online", () -> user.server.online(user.userId));
        String bob = ChatListFixture.addChat(user, "Bob");
        int carol = ChatFixture.addChat(user, "Carol");
        ChatFixture.received(user, carol, "Carol", "lunch?");
        user.settle();
        SignedInRule.waitFor("Carol above Bob", () -> above(ChatListFixture.chatList(user), "Carol", "Bob"));
        // A right swipe from the row's left edge shows its left actions, "Pin" among them.
        ChatListFixture.drag(ChatListFixture.chatList(user), ChatListFixture.waitForRow(user, "Bob"), 20, 700);
        View pin = ChatListFixture.option(ChatListFixture.row(ChatListFixture.chatList(user), "Bob"), user.home.getString(R.string.str_pin));
        assertTrue("no Pin in sight", pin.getWidth() > 0);
        pin.performClick();

        SignedInRule.waitFor("the chat pinned on the server", () -> {
            synchronized (user.server.store) {
                return user.server.store.account(user.userId).pinnedDialogs.contains(bob);
            }
        });
        String unpin = user.home.getString(R.string.str_un_pin);
        SignedInRule.waitFor("Bob above Carol, with Unpin", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView list = ChatListFixture.chatList(user);
            return above(list, "Bob", "Carol") && ChatListFixture.option(ChatListFixture.row(list, "Bob"), unpin) != null;
        });
    }

    private static boolean above(RecyclerView list, String upper, String lower) {
        View up = ChatListFixture.row(list, upper), low = ChatListFixture.row(list, lower);
        return up != null && low != null && list.indexOfChild(up) < list.indexOfChild(low);
    }
}
