package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.im.chat.chatwindow.list.ChatListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Read and scroll history: a chat with a long history, missed on this device, opens on its newest
 * page; scrolled up, the older messages load from the server page by page.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderPagesTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void scrollingUpLoadsTheOlderPages() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        int first = ChatFixture.received(signedIn, bob, "Bob", "message 1");
        // Bob's 149 later messages reach the server while this device is not told of them.
        assertEquals(150, ChatFixture.missed(signedIn, bob, first, 149));

        ChatFixture.open(signedIn, bob);
        ChatListView list = ChatFixture.list(signedIn.home);
        SignedInRule.waitFor("the newest page", () -> list.size() > 0 && list.get(0).getId() == 150);
        int shown = list.size();
        assertTrue("one page, not the whole history: " + shown, shown < 150);
        SignedInRule.waitFor("older pages", () -> {
            list.scrollToPosition(list.size() - 1);
            ChatFixture.layOut(signedIn.home);
            return list.get(list.size() - 1).getId() <= 2;
        });
    }
}
