package com.im.search.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.widgets.ChatTitlesView;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.MessageTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Search inside a chat: a long press on a super group's title opens the search bar; a word typed there is looked
 * up on the server (the chat's messages there are readable), and the hit list holds the one message with that word.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSearchTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aTypedWordFindsTheGroupsMessageOnTheServer() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Hikers", signedIn.userId, bob).getId());
        ChatFixture.postInGroup(signedIn, bob, gid, "the budget draft is attached", "lunch at noon?");
        signedIn.openChat(new MessageTarget(gid, true));

        View root = signedIn.home.getWindow().getDecorView();
        ChatMainView chat = find(root, ChatMainView.class);
        find(chat, ChatTitlesView.class).performLongClick();
        SignedInRule.waitFor("the search bar", () -> chat.searchPanel != null && chat.searchPanel.getVisibility() == View.VISIBLE);
        find(chat.searchPanel, ChatSearchEditText.class).setText("budget");
        ChatSearchManager search = find(root, ChatListView.class).getSearchHelper();
        SignedInRule.waitFor("the hit", () -> search.getResultCount() > 0);
        assertEquals(1, search.getResultCount());
        assertTrue(search.getSearchResult().getMessages().get(0).getMessage().getContent().contains("the budget draft is attached"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
