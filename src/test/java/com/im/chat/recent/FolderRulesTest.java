package com.im.chat.recent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.im.chat.recent.folder.FolderData;
import com.im.chat.recent.folder.FolderMenu;
import com.im.contact.ContactManager;
import com.zenlenix.database.Conversation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubs.server.SignedInRule;

/**
 * The rules that put a chat into a custom folder: chat kinds (a contact's chat is in "contacts", not in
 * "non-contacts"), the explicit include and exclude lists (exclude wins), and archived chats left out
 * unless included by name.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderRulesTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void kindsListsAndArchive() throws InterruptedException {
        SignedInRule.waitFor("online", () -> user.server.online(user.userId));
        String bob = ChatListFixture.addChat(user, "Bob");
        ConversationRouter router = ConversationRouter.getInstance(user.userId);
        SignedInRule.waitFor("Bob's chat as a contact's", () -> router.getConversation(bob, true) != null
                && ContactManager.getInstance(user.userId).isFriend(router.getConversation(bob, true).getReadTime()));
        Conversation chat = router.getConversation(bob, true);

        assertTrue(menu(new FolderData("f", "Friends").setIncludedContacts(true)).matchesFolder(chat));
        assertFalse(menu(new FolderData("f", "Others").setIncludedNonContacts(true)).matchesFolder(chat));

        FolderData excluded = new FolderData("f", "Friends").setIncludedContacts(true);
        excluded.setIncludeList(Collections.singletonList(bob));
        excluded.setExcludeList(Collections.singletonList(bob));
        assertFalse(menu(excluded).matchesFolder(chat));

        chat.setArchived(true);
        assertFalse(menu(new FolderData("f", "Friends").setIncludedContacts(true).setExcludedArchived(true)).matchesFolder(chat));
        FolderData named = new FolderData("f", "Named").setExcludedArchived(true);
        named.setIncludeList(Collections.singletonList(bob));
        assertTrue(menu(named).matchesFolder(chat));
        chat.setArchived(false);
    }

    private FolderMenu menu(FolderData data) {
        return new FolderMenu(user.userId, data, null);
    }
}
