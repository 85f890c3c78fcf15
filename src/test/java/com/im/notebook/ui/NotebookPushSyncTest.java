package com.im.notebook.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.im.R;
import com.im.notebook.Logic.NoteManager;
import com.im.notebook.model.NoteModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.connection.ManagerRegistry;
import im.NoteNode;
import im.Notebook;
import im.notif.NoteNodeUpdateNotif;
import stubs.server.SignedInRule;

/**
 * Sync notebooks: a notebook that the user made on another device inside one made here, which the server stores
 * and announces (NOTE_NODE_UPDATED), comes into this device's notes with its name and place, though nothing here
 * waits to be sent.
 */
@RunWith(RobolectricTestRunner.class)
public class NotebookPushSyncTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void aNotebookMadeElsewhereIsSyncedIn() throws Exception {
        NotesActivity notes = NotesActivityTest.openNotes(user);
        NoteManager manager = ManagerRegistry.getNotebookManager(user.userId);
        notes.findViewById(com.zenlenix.R.id.add).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.note_name)).setText("Travel");
        name.findViewById(R.id.btn_right).performClick();
        NoteModel[] travel = new NoteModel[1];
        SignedInRule.waitFor("Travel on the server", () -> {
            for (NoteModel n : children(manager.getNoteById(notes.getCurrentNoteId()))) if ("Travel".equals(n.getDisplayTitle())) travel[0] = n;
            return travel[0] != null && travel[0].getNodeId() != null && user.server.store.notes.containsKey(travel[0].getNodeId());
        });
        user.settle();

        NoteNode made;
        synchronized (user.server.store) {
            long now = user.server.store.tick();
            made = NoteNode.newBuilder().setNodeId(user.userId + "-" + UUID.randomUUID()).setPid(travel[0].getNodeId()).setCreateTime(now)
                    .setUpdateTime(now).setNotebook(Notebook.newBuilder().setName("Recipes")).build();
            user.server.store.notes.put(made.getNodeId(), made);
            user.server.store.noteOwners.put(made.getNodeId(), user.userId);
        }
        user.server.push(user.userId, -1, 101, NoteNodeUpdateNotif.newBuilder().addNoteNodes(made).build());
        SignedInRule.waitFor("Recipes here", () -> manager.getNoteById(made.getNodeId()) != null);
        assertEquals("Recipes", manager.getNoteById(made.getNodeId()).getDisplayTitle());
        assertEquals(travel[0].getLocalId(), manager.getNoteById(made.getNodeId()).getParentLocalId());
    }

    private static List<NoteModel> children(NoteModel parent) {
        List<NoteModel> nodes = parent == null ? null : parent.getNotebookChildren();
        return nodes == null ? new ArrayList<>() : new ArrayList<>(nodes);
    }
}
