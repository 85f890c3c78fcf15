package com.im.notebook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.common.dialog.CommonDialog;
import com.im.notebook.Logic.NoteManager;
import com.im.notebook.model.NoteModel;
import com.im.notebook.model.SimpleNoteModel;
import com.im.notebook.ui.dialog.NoteMoveDialog;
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
 * Move, trash and delete notes, one job after the other:
 * <ul>
 * <li>A note that the editor's delete moved into the trash is deleted for good from the trash's menu (after its
 * confirmation): it is gone here and deleted on the server.</li>
 * <li>The move sheet puts a note into the notebook picked in its tree (here and on the server), and deleting a note
 * outside the trash moves it into the trash.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class NoteMoveAndTrashTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void deleteFromTheTrashThenMoveIntoANotebookAndTrash() throws Exception {
        // A trashed note is deleted for good (was NoteTrashDeleteTest)
        NotesActivity list = NotesTest.openNotes(user);
        NoteManager notes = ManagerRegistry.getNotebookManager(user.userId);
        NoteModel root = notes.getNoteById(list.getCurrentNoteId());
        SimpleNoteModel old = new SimpleNoteModel(root.getNodeId(), root.getLocalId(), root.getVersionNum() + 1);
        old.content = "{\"title\":\"Old list\",\"content\":\"- socks\"}";
        notes.postRemoteNoteAsync(old);
        SignedInRule.waitFor("the note on the server", () -> notes.getNoteById(old.noteLocalId) != null
                && server(notes.getNoteById(old.noteLocalId).getNodeId()) != null);
        NoteModel oldNote = notes.getNoteById(old.noteLocalId);

        // the editor's delete moves a note outside the trash into the trash
        notes.moveSingle(oldNote);
        SignedInRule.waitFor("the note in the trash", () -> NotePrefs.getTrashNoteId(user.userId).equals(oldNote.getParentLocalId()));

        // deleted again from the trash, it asks once more and goes for good
        NoteActionHelper.deleteNote(list, user.userId, oldNote);
        CommonDialog confirmDelete = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirmDelete != null && confirmDelete.isShowing());
        confirmDelete.findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the note deleted on the server", () -> server(oldNote.getNodeId()).getDeleted());
        SignedInRule.waitFor("the note gone here", () -> notes.getNoteById(oldNote.getLocalId()) == null);
        assertNull(notes.getNoteById(oldNote.getLocalId()));

        // Move into a notebook, then trash (was NoteMoveDialogTest); the notes are on already
        SignedInRule.waitFor("the notes' root", () -> notes.getNoteById(NotePrefs.getRootNoteId(user.userId)) != null);
        NoteModel rootNote = notes.getNoteById(NotePrefs.getRootNoteId(user.userId));
        // a notebook as the list's add button makes it, and a note as the editor saves it
        NoteModel travel = notes.createNoteSync(rootNote.getNodeId(), rootNote.getLocalId(), "Travel", rootNote.getVersionNum() + 1, 0, true);
        SimpleNoteModel edited = new SimpleNoteModel(rootNote.getNodeId(), rootNote.getLocalId(), rootNote.getVersionNum() + 1);
        edited.content = "{\"title\":\"Packing list\",\"content\":\"- passport\"}";
        notes.postRemoteNoteAsync(edited);
        SignedInRule.waitFor("the note", () -> notes.getNoteById(edited.noteLocalId) != null);
        NoteModel note = notes.getNoteById(edited.noteLocalId);
        SignedInRule.waitFor("both on the server", () -> user.server.store.notes.containsKey(travel.getNodeId())
                && user.server.store.notes.containsKey(note.getNodeId()));

        // a notebook made in the sheet under its root, closed first, shows once when the root is open again
        NoteActionHelper.showMoveDialog(user.home, note);
        NoteMoveDialog folders = (NoteMoveDialog) ShadowDialog.getLatestDialog();
        RecyclerView shown = folders.findViewById(com.dorlalor.im.R.id.recycler_view);
        rows(shown, "Travel");
        shown.getChildAt(0).performClick();
        assertEquals(0, rows(shown, "Travel"));
        folders.findViewById(R.id.new_notebook).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.note_name)).setText("Camping");
        name.findViewById(R.id.btn_right).performClick();
        for (int i = 0; i < 2 && rows(shown, "Travel") == 0; i++) shown.getChildAt(0).performClick();
        assertEquals(1, rows(shown, "Camping"));
        folders.dismiss();

        NoteActionHelper.showMoveDialog(user.home, note);
        NoteMoveDialog sheet = (NoteMoveDialog) ShadowDialog.getLatestDialog();
        RecyclerView tree = sheet.findViewById(com.dorlalor.im.R.id.recycler_view);
        View root0 = tree.getRootView();
        root0.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root0.layout(0, 0, 1080, 1920);
        View row = null;
        for (int i = 0; i < tree.getChildCount(); i++) {
            TextView title = tree.getChildAt(i).findViewById(R.id.note_title);
            if (title != null && "Travel".contentEquals(title.getText())) row = tree.getChildAt(i);
        }
        row.performClick();
        sheet.findViewById(com.dorlalor.im.R.id.move).performClick();
        CommonDialog confirm = (CommonDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the note in Travel", () -> travel.getLocalId().equals(note.getParentLocalId()));
        SignedInRule.waitFor("the move on the server", () -> travel.getNodeId().equals(user.server.store.notes.get(note.getNodeId()).getPid()));

        NoteActionHelper.deleteNote(user.home, user.userId, note);
        // a trashed note stays known, flagged as deleted, until the trash is emptied
        SignedInRule.waitFor("the note in the trash", note::isStarred);
        assertTrue(notes.getNoteById(note.getLocalId()) != null);
        assertEquals("Packing list", note.getDisplayTitle());
    }

    /** Lays the move sheet out and counts the rows of its tree that show this title. */
    private static int rows(RecyclerView tree, String title) {
        View root = tree.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        int count = 0;
        for (int i = 0; i < tree.getChildCount(); i++) {
            TextView shown = tree.getChildAt(i).findViewById(R.id.note_title);
            if (shown != null && title.contentEquals(shown.getText())) count++;
        }
        return count;
    }

    private NoteNode server(String nodeId) {
        synchronized (user.server.store) {
            return nodeId == null ? null : user.server.store.notes.get(nodeId);
        }
    }
}
