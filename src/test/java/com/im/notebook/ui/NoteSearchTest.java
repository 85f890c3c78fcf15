package com.im.notebook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.notebook.Logic.NoteManager;
import com.im.notebook.model.NoteModel;
import com.im.notebook.model.SimpleNoteModel;
import com.im.notebook.ui.view.NoteSearchView;
import com.im.notebook.utils.NotePrefs;
import com.im.search.glob.GlobalSearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.connection.ManagerRegistry;
import stubs.server.SignedInRule;

/**
 * Search notes, from the notes list and from the search screen, one job after the other:
 * <ul>
 * <li>Search notes: the notes list's search field opens the note search screen; a typed word lists the notes whose
 * title holds it (not the others), and the word is kept as a recent search.</li>
 * <li>Search everything, notes tab: with the search screen's "notes" tab picked, a typed word lists the note whose
 * title holds it, and not the other one.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NoteSearchTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void noteSearchScreenAndTheSearchScreensNotesTab() throws Exception {
        // The notes list's search (was NoteSearchActivityTest)
        NotesActivity notes = NotesTest.openNotebook(user, "Travel");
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

        // The search screen's notes tab (was GlobalSearchNotesTabTest); the notes above hold "packing", so these
        // two other notes are searched by "camping"
        for (String content : new String[]{"{\"title\":\"Camping gear\",\"content\":\"- tent\"}", "{\"title\":\"Soups\",\"content\":\"- leek\"}"}) {
            ChatFixture.layOut(notes);
            SignedInRule.tap(notes.findViewById(R.id.create));
            SimpleNoteModel draft = (SimpleNoteModel) shadowOf(notes).getNextStartedActivity().getSerializableExtra(NoteEditActivity.NOTE_MODEL_KEY);
            draft.content = content;
            manager.postRemoteNoteAsync(draft);
            SignedInRule.waitFor("the note", () -> manager.getNoteById(draft.noteLocalId) != null);
        }

        while (shadowOf(user.home).getNextStartedActivity() != null) ; // screens opened before
        GlobalSearchActivity.start(user.home, "");
        Intent open = shadowOf(user.home).getNextStartedActivity();
        GlobalSearchActivity global = Robolectric.buildActivity(GlobalSearchActivity.class, open).setup().get();
        View indicator = global.findViewById(R.id.indicator);
        indicator.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        indicator.layout(0, 0, 3000, 200);
        View notesTab = tab(indicator, global.getString(R.string.history_content_notes));
        int notesPosition = ((RecyclerView) notesTab.getParent()).getChildAdapterPosition(notesTab);
        notesTab.performClick();
        SignedInRule.idle();
        assertEquals(notesPosition, ((ViewPager) global.findViewById(R.id.view_pager)).getCurrentItem());

        global.getInputLayout().getInputEdit().setText("camping");
        NoteSearchView tabResults = ChatFixture.find(global.findViewById(R.id.view_pager), NoteSearchView.class);
        RecyclerView tabList = tabResults.findViewById(R.id.search_result_recyclerView);
        // the screen searches once the typing has paused for half a second
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SignedInRule.waitFor("the one note found", () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return tabList.getAdapter() != null && tabList.getAdapter().getItemCount() == 1;
        });
    }

    /** A new note as the editor page's save hands it over (the page itself needs a browser engine). */
    private static void note(NotesActivity notes, NoteManager manager, String root, String content) {
        ChatFixture.layOut(notes);
        SignedInRule.tap(notes.findViewById(R.id.create));
        SimpleNoteModel draft = (SimpleNoteModel) shadowOf(notes).getNextStartedActivity().getSerializableExtra(NoteEditActivity.NOTE_MODEL_KEY);
        draft.content = content;
        manager.postRemoteNoteAsync(draft);
    }

    private static List<String> titles(List<NoteModel> nodes) {
        List<String> out = new ArrayList<>();
        if (nodes != null) for (NoteModel n : new ArrayList<>(nodes)) out.add(n.getDisplayTitle());
        return out;
    }

    /** The tab row that shows this title. */
    private static View tab(View indicator, String title) {
        RecyclerView row = ChatFixture.find(indicator, RecyclerView.class);
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView text = ChatFixture.find(row.getChildAt(i), TextView.class);
            if (text != null && title.contentEquals(text.getText())) return row.getChildAt(i);
        }
        throw new AssertionError("no tab " + title);
    }
}
