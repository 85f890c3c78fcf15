package com.im.chat.recent;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.im.R;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Swipe a chat for actions: the row's swipe menu offers "Mute" for a chat that is not muted; tapping it
 * mutes the chat on the server for ever, and the menu then offers "Unmute".
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeActionsTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void theMuteActionMutesTheChatOnTheServer() throws InterruptedException {
        SignedInRule.waitFor("online", () -> user.server.online(user.userId));
        String bob = ChatListFixture.addChat(user, "Bob");
        ChatListFixture.waitForRow(user, "Bob");
        String mute = user.home.getString(R.string.str_mute);
        ChatListFixture.option(ChatListFixture.row(ChatListFixture.chatList(user), "Bob"), mute).performClick();

        Store.Chat chat = user.server.store.chats.get(bob);
        SignedInRule.waitFor("the chat muted on the server", () -> {
            synchronized (user.server.store) {
                return chat.seat(user.userId).muteUntil == Long.MAX_VALUE;
            }
        });
        String unmute = user.home.getString(R.string.str_un_mute);
        // The list applies a chat's updates at most every 400 ms.
        SignedInRule.waitFor("the unmute action", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ChatListFixture.option(ChatListFixture.row(ChatListFixture.chatList(user), "Bob"), unmute) != null;
        });
    }
}
