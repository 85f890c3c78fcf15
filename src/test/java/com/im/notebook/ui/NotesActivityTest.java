package com.im.notebook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.notebook.Logic.NoteManager;
import com.im.notebook.model.NoteModel;
import com.im.notebook.model.SimpleNoteModel;
import com.im.notebook.ui.dialog.NotebookNameDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.connection.ManagerRegistry;
import stubs.server.SignedInRule;

/**
 * Browse notebooks and edit a note: the notes list opens at the root; its add button makes a notebook of the
 * typed name, its create button opens the editor for a new note there, and the editor's save stores the note
 * under the root, where the open list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void newNotebookAndNoteUnderTheRoot() throws Exception {
        NotesActivity notes = openNotes(user);
        String root = notes.getCurrentNoteId();
        NoteManager manager = ManagerRegistry.getNotebookManager(user.userId);

        notes.findViewById(com.zenlenix.R.id.add).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        assertNotNull(name);
        assertEquals(NotebookNameDialog.class, name.getClass());
        ((EditText) name.findViewById(R.id.note_name)).setText("Travel");
        name.findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the notebook", () -> titles(manager.getNoteById(root).getNotebookChildren()).contains("Travel"));

        // two notes made from the open list's create button show in it at once
        create(notes, manager, root, "{\"title\":\"Groceries\",\"content\":\"eggs, rye bread\"}");
        create(notes, manager, root, "{\"title\":\"Packing list\",\"content\":\"tent, stove\"}");
        SignedInRule.waitFor("both notes in the open list", () -> shown(notes).containsAll(List.of("Groceries", "Packing list", "Travel")));
    }

    private static void create(NotesActivity notes, NoteManager manager, String root, String note) {
        notes.findViewById(R.id.create).performClick();
        Intent edit = shadowOf(notes).getNextStartedActivity();
        assertEquals(NoteEditActivity.class.getName(), edit.getComponent().getClassName());
        SimpleNoteModel draft = (SimpleNoteModel) edit.getSerializableExtra(NoteEditActivity.NOTE_MODEL_KEY);
        assertEquals(root, draft.noteLocalPid);
        // the editor page's save hands its note over like this (the page itself needs a browser engine)
        draft.content = note;
        manager.postRemoteNoteAsync(draft);
    }

    /** The titles of the rows that the notes list shows, scrolled through from its top to its end. */
    private static List<String> shown(NotesActivity notes) {
        RecyclerView list = notes.findViewById(R.id.note_list_recycle);
        List<String> out = new ArrayList<>();
        for (list.scrollBy(0, -100_000); ; list.scrollBy(0, list.getHeight() / 2)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.note_title);
                if (title != null && !out.contains(title.getText().toString())) out.add(title.getText().toString());
            }
            if (!list.canScrollVertically(1)) return out;
        }
    }

    private static List<String> titles(List<NoteModel> nodes) {
        List<String> out = new ArrayList<>();
        if (nodes != null) for (NoteModel n : new ArrayList<>(nodes)) out.add(n.getDisplayTitle());
        return out;
    }

    /** Turns the notebook on as a new user does and opens the notes list that it starts, at the root. */
    public static NotesActivity openNotes(SignedInRule user) throws InterruptedException {
        NoteEnableActivity enable = Robolectric.buildActivity(NoteEnableActivity.class,
                new Intent(user.home, NoteEnableActivity.class)).setup().get();
        enable.findViewById(R.id.enable_note).performClick();
        Intent[] open = new Intent[1];
        SignedInRule.waitFor("the notes list", () -> {
            for (Intent next; (next = shadowOf(enable).getNextStartedActivity()) != null; ) {
                if (NotesActivity.class.getName().equals(next.getComponent().getClassName())) open[0] = next;
            }
            return open[0] != null;
        });
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, open[0]).setup().get();
        String root = open[0].getStringExtra("bundle_note_id");
        SignedInRule.waitFor("the root shown", () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return root.equals(notes.getCurrentNoteId());
        });
        return notes;
    }
}
