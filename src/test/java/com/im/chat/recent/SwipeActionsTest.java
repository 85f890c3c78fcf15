package com.im.chat.recent;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.im.R;
import com.im.chat.recent.holder.ConversationOptionMenuView;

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
        option(ChatListFixture.row(ChatListFixture.chatList(user), "Bob"), mute).performClick();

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
            return option(ChatListFixture.row(ChatListFixture.chatList(user), "Bob"), unmute) != null;
        });
    }

    /** The swipe menu's action with this name in the row; null when there is none. */
    private static ConversationOptionMenuView option(View view, String name) {
        if (view instanceof ConversationOptionMenuView && view.getVisibility() == View.VISIBLE
                && name.contentEquals(((ConversationOptionMenuView) view).getMName().getText())) {
            return (ConversationOptionMenuView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ConversationOptionMenuView found = option(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }
}
