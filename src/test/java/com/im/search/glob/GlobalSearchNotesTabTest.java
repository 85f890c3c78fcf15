package com.im.search.glob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.notebook.Logic.NoteManager;
import com.im.notebook.model.SimpleNoteModel;
import com.im.notebook.ui.NoteEditActivity;
import com.im.notebook.ui.NotesActivity;
import com.im.notebook.ui.NotesActivityTest;
import com.im.notebook.ui.view.NoteSearchView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.connection.ManagerRegistry;
import stubs.server.SignedInRule;

/**
 * Search everything, notes tab: with the search screen's "notes" tab picked, a typed word lists the note whose
 * title holds it, and not the other one.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchNotesTabTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void theNotesTabListsTheMatchingNote() throws Exception {
        NotesActivity notes = NotesActivityTest.openNotes(user);
        NoteManager manager = ManagerRegistry.getNotebookManager(user.userId);
        for (String content : new String[]{"{\"title\":\"Packing list\",\"content\":\"- passport\"}", "{\"title\":\"Recipes\",\"content\":\"- soup\"}"}) {
            notes.findViewById(R.id.create).performClick();
            SimpleNoteModel draft = (SimpleNoteModel) shadowOf(notes).getNextStartedActivity().getSerializableExtra(NoteEditActivity.NOTE_MODEL_KEY);
            draft.content = content;
            manager.postRemoteNoteAsync(draft);
            SignedInRule.waitFor("the note", () -> manager.getNoteById(draft.noteLocalId) != null);
        }

        GlobalSearchActivity.start(user.home, "");
        Intent open = shadowOf(user.home).getNextStartedActivity();
        GlobalSearchActivity screen = Robolectric.buildActivity(GlobalSearchActivity.class, open).setup().get();
        View indicator = screen.findViewById(R.id.indicator);
        indicator.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        indicator.layout(0, 0, 3000, 200);
        View notesTab = tab(indicator, screen.getString(R.string.history_content_notes));
        int notesPosition = ((RecyclerView) notesTab.getParent()).getChildAdapterPosition(notesTab);
        notesTab.performClick();
        SignedInRule.idle();
        assertEquals(notesPosition, ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());

        screen.getInputLayout().getInputEdit().setText("packing");
        NoteSearchView results = ChatFixture.find(screen.findViewById(R.id.view_pager), NoteSearchView.class);
        RecyclerView list = results.findViewById(R.id.search_result_recyclerView);
        // the screen searches once the typing has paused for half a second
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SignedInRule.waitFor("the one note found", () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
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
