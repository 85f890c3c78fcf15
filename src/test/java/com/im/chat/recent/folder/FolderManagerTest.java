/*
 * Saves a folder for user 7 through FolderManager, waits until the save assigns its id, then
 * changes the pin order and checks that a second manager for the same user still sees that order.
 * The wait is needed because the id stays null until the save completes.
 */
package com.im.chat.recent.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zenlenix.database.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.server.SignedInRule;

/** A saved folder can be found under its id, and the pinned order in it outlives a restart. */
@RunWith(RobolectricTestRunner.class)
public class FolderManagerTest {
    @Test
    public void aSavedFolderKeepsItsPinnedOrder() throws InterruptedException {
        FolderManager manager = new FolderManager(7);
        FolderData work = new FolderData();
        work.setTitle("Work");
        work.setIncludeList(Arrays.asList("C-7-8", "C-7-9"));
        manager.saveFolder(work);
        SignedInRule.waitFor("the saved folder", () -> work.getFolderId() != null && manager.getFolder(work.getFolderId()) != null);
        String id = work.getFolderId();

        // Removing C-7-8 and then C-7-9 leaves the pin list as C-7-9, C-7-8, so the later removal
        // comes first.
        manager.removeConversationFromFolder(id, conversation("C-7-8"));
        manager.removeConversationFromFolder(id, conversation("C-7-9"));
        assertEquals(Arrays.asList("C-7-9", "C-7-8"), manager.getFolder(id).getFolder().getPinList());
        // Moving C-7-9 against C-7-8 turns the order into C-7-8, C-7-9, which the restarted
        // manager must read back.
        manager.updateFolderTag(id, "C-7-9", "C-7-8");

        FolderManager restarted = new FolderManager(7);
        SignedInRule.waitFor("the stored folder", () -> restarted.getFolder(id) != null);
        assertEquals(Arrays.asList("C-7-8", "C-7-9"), restarted.getFolder(id).getFolder().getPinList());
    }

    /**
     * User 7 matches the manager's user, so only the dialog id tells the two conversations apart.
     */
    private static Conversation conversation(String dialogId) {
        Conversation conversation = new Conversation();
        conversation.setUserId(7);
        conversation.setDialogId(dialogId);
        return conversation;
    }
}
