package com.im.notebook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.notebook.Logic.NoteManager;
import com.im.notebook.model.NoteModel;
import com.im.notebook.model.SimpleNoteModel;
import com.im.notebook.utils.NotePrefs;
import com.im.notebook.ui.view.NoteSearchView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.connection.ManagerRegistry;
import stubs.server.SignedInRule;

/**
 * Search notes: the notes list's search field opens the note search screen; a typed word lists the notes whose
 * title holds it (not the others), and the word is kept as a recent search.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteSearchActivityTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void typedWordListsTheMatchingNote() throws Exception {
        NotesActivity notes = NotesActivityTest.openNotes(user);
        String root = notes.getCurrentNoteId();
        NoteManager manager = ManagerRegistry.getNotebookManager(user.userId);
        note(notes, manager, root, "{\"title\":\"Packing list\",\"content\":\"- passport\"}");
        note(notes, manager, root, "{\"title\":\"Recipes\",\"content\":\"- soup\"}");
        SignedInRule.waitFor("both notes", () -> titles(manager.getNoteById(root).getNoteChildren()).size() == 2);

        notes.findViewById(R.id.search_layout).findViewById(R.id.searchView).performClick();
        Intent search = shadowOf(notes).getNextStartedActivity();
        assertEquals(NoteSearchActivity.class.getName(), search.getComponent().getClassName());
        NoteSearchActivity screen = Robolectric.buildActivity(NoteSearchActivity.class, search).setup().get();
        ((EditText) screen.findViewById(R.id.search_layout).findViewById(R.id.searchView)).setText("packing");
        NoteSearchView results = screen.findViewById(R.id.search_view);
        RecyclerView list = results.findViewById(R.id.search_result_recyclerView);
        SignedInRule.waitFor("the search result", () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, results.findViewById(R.id.empty_view).getVisibility());
        assertTrue(NotePrefs.getRecentSearches(user.userId).contains("packing"));
    }

    /** A new note as the editor page's save hands it over (the page itself needs a browser engine). */
    private static void note(NotesActivity notes, NoteManager manager, String root, String content) {
        notes.findViewById(R.id.create).performClick();
        SimpleNoteModel draft = (SimpleNoteModel) shadowOf(notes).getNextStartedActivity().getSerializableExtra(NoteEditActivity.NOTE_MODEL_KEY);
        draft.content = content;
        manager.postRemoteNoteAsync(draft);
    }

    private static List<String> titles(List<NoteModel> nodes) {
        List<String> out = new ArrayList<>();
        if (nodes != null) for (NoteModel n : new ArrayList<>(nodes)) out.add(n.getDisplayTitle());
        return out;
    }
}
