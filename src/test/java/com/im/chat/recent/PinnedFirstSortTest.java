package com.im.chat.recent;

import static org.junit.Assert.assertEquals;

import com.zenlenix.database.Conversation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.SignedInRule;

/**
 * The chat list's order: the pinned chats come first, the latest pinned first, all others follow,
 * the latest activity first.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedFirstSortTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    private Conversation chat(String id, long lastMessageTime) {
        Conversation c = new Conversation();
        c.setUserId(user.userId);
        c.setDialogId(id);
        c.setLastMessageTime(lastMessageTime);
        return c;
    }

    private List<String> sorted(String folderId, Conversation... chats) {
        List<Conversation> list = new ArrayList<>(Arrays.asList(chats));
        ConversationManager.sortConversations(folderId, list);
        List<String> ids = new ArrayList<>();
        for (Conversation c : list) ids.add(c.getNormalizedDialogId());
        return ids;
    }

    @Test
    public void pinnedFirstThenLatest() {
        Conversation a = chat("C-1-2", 100), b = chat("C-1-3", 400), c = chat("C-1-4", 300), d = chat("C-1-5", 200);
        ConversationRouter.getConversationStore(user.userId).getPinManager().setPinDialog("C-1-2", true);
        ConversationRouter.getConversationStore(user.userId).getPinManager().setPinDialog("C-1-5", true);
        assertEquals(Arrays.asList("C-1-5", "C-1-2", "C-1-3", "C-1-4"), sorted("All", a, b, c, d));

    }
}
