package com.im.notebook.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.im.R;
import com.im.common.dialog.CommonDialog;
import com.im.notebook.Logic.NoteManager;
import com.im.notebook.model.NoteModel;
import com.im.notebook.model.SimpleNoteModel;
import com.im.notebook.utils.NotePrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.connection.ManagerRegistry;
import im.NoteNode;
import stubs.server.SignedInRule;

/**
 * Move, trash and delete notes: a note that the editor's delete moved into the trash is deleted for good from
 * the trash's menu (after its confirmation): it is gone here and deleted on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteTrashDeleteTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void aTrashedNoteIsDeletedForGood() throws Exception {
        NotesActivity list = NotesActivityTest.openNotes(user);
        NoteManager notes = ManagerRegistry.getNotebookManager(user.userId);
        NoteModel root = notes.getNoteById(list.getCurrentNoteId());
        SimpleNoteModel edited = new SimpleNoteModel(root.getNodeId(), root.getLocalId(), root.getVersionNum() + 1);
        edited.content = "{\"title\":\"Old list\",\"content\":\"- socks\"}";
        notes.postRemoteNoteAsync(edited);
        SignedInRule.waitFor("the note on the server", () -> notes.getNoteById(edited.noteLocalId) != null
                && server(notes.getNoteById(edited.noteLocalId).getNodeId()) != null);
        NoteModel note = notes.getNoteById(edited.noteLocalId);

        // the editor's delete moves a note outside the trash into the trash
        notes.moveSingle(note);
        SignedInRule.waitFor("the note in the trash", () -> NotePrefs.getTrashNoteId(user.userId).equals(note.getParentLocalId()));

        // deleted again from the trash, it asks once more and goes for good
        NoteActionHelper.deleteNote(list, user.userId, note);
        CommonDialog confirm = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm != null && confirm.isShowing());
        confirm.findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the note deleted on the server", () -> server(note.getNodeId()).getDeleted());
        SignedInRule.waitFor("the note gone here", () -> notes.getNoteById(note.getLocalId()) == null);
        assertNull(notes.getNoteById(note.getLocalId()));
    }

    private NoteNode server(String nodeId) {
        synchronized (user.server.store) {
            return nodeId == null ? null : user.server.store.notes.get(nodeId);
        }
    }
}
