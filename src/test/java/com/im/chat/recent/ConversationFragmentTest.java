package com.im.chat.recent;

import static org.junit.Assert.assertEquals;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Seeing the chat list: a chat that the server announces shows as a row with the other user's
 * name (the contact's name, not the bare user id).
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void aChatThatTheServerAnnouncesShowsUnderTheContactsName() throws InterruptedException {
        SignedInRule.waitFor("online", () -> user.server.online(user.userId));
        String dialogId = ChatListFixture.addChat(user, "Bob");
        ChatListFixture.waitForRow(user, "Bob");
        assertEquals(dialogId, ConversationRouter.getInstance(user.userId).getAllConversations().get(0).getDialogId());
    }
}
