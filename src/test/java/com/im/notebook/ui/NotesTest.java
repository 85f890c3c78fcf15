package com.im.notebook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.notebook.Logic.NoteManager;
import com.im.notebook.model.NoteModel;
import com.im.notebook.model.SimpleNoteModel;
import com.im.notebook.ui.dialog.NotebookNameDialog;
import com.im.notebook.utils.NotePrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.connection.ManagerRegistry;
import im.NoteNode;
import im.Notebook;
import im.notif.NoteNodeUpdateNotif;
import stubs.server.SignedInRule;

/**
 * Notes turned on, browsed and synced, one job after the other:
 * <ul>
 * <li>Turn notes on: the enable screen sets up the user's notebook root (on the server too) and opens the notes list
 * at it.</li>
 * <li>Browse notebooks and edit a note: the notes list opens at the root; its add button makes a notebook of the
 * typed name, its create button (shown at the list's foot) opens the editor for a new note there, and the editor's
 * save stores the note under the root, where the open list shows it.</li>
 * <li>Sync notebooks: a notebook that the user made on another device inside one made here, which the server stores
 * and announces (NOTE_NODE_UPDATED), comes into this device's notes with its name and place, though nothing here
 * waits to be sent.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NotesTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void enableBrowseAndSync() throws Exception {
        // Turn notes on (was NoteEnableActivityTest)
        // as the settings page opens it
        NoteEnableActivity screen = Robolectric.buildActivity(NoteEnableActivity.class,
                new Intent(user.home, NoteEnableActivity.class)).setup().get();
        SignedInRule.tap(ChatFixture.shown(screen.getWindow().getDecorView(), screen.getString(R.string.note_enable)));
        Intent[] opened = new Intent[1];
        SignedInRule.waitFor("the notes list", () -> {
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (NotesActivity.class.getName().equals(next.getComponent().getClassName())) opened[0] = next;
            }
            return opened[0] != null;
        });
        String enabledRoot = NotePrefs.getRootNoteId(user.userId);
        assertNotNull(enabledRoot);
        assertFalse(enabledRoot.isEmpty());
        assertEquals(enabledRoot, opened[0].getStringExtra("bundle_note_id"));
        SignedInRule.waitFor("the root on the server", () -> user.server.store.noteOwners.containsValue(user.userId));

        // Browse notebooks and make notes (was NotesActivityTest), in the notes list that the enable screen opened: its
        // root takes notebooks (its add button), not notes, so the notes are made in a notebook opened by its row
        NotesActivity notes = showNotes(opened[0]);
        String root = notes.getCurrentNoteId();
        NoteManager manager = ManagerRegistry.getNotebookManager(user.userId);
        NoteModel travel = notebook(user, notes, "Travel");
        // (for the sync below) a second notebook, "Trips"
        NoteModel trips = notebook(user, notes, "Trips");
        assertEquals(root, travel.getParentLocalId());
        open(user, notes, travel);

        // two notes made from the open notebook's create button show in it at once
        create(notes, manager, travel.getLocalId(), "{\"title\":\"Groceries\",\"content\":\"eggs, rye bread\"}");
        create(notes, manager, travel.getLocalId(), "{\"title\":\"Packing list\",\"content\":\"tent, stove\"}");
        SignedInRule.waitFor("both notes in the open list", () -> shown(notes).containsAll(List.of("Groceries", "Packing list")));
        // a long press on a row selects it; leaving the selection lets the list be pulled to refresh again
        RecyclerView rows = notes.findViewById(R.id.note_list_recycle);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.note_title);
            if (title != null && "Groceries".contentEquals(title.getText())) rows.getChildAt(i).findViewById(R.id.content_layout).performLongClick();
        }
        assertFalse(notes.swipeRefreshLayout.isEnabled());
        notes.exitMultiSelectIfActive();
        assertTrue(notes.swipeRefreshLayout.isEnabled());

        // A notebook made elsewhere is synced in (was NotebookPushSyncTest): "Recipes", inside "Trips"
        user.settle();

        NoteNode made;
        synchronized (user.server.store) {
            long now = user.server.store.tick();
            made = NoteNode.newBuilder().setNodeId(user.userId + "-" + UUID.randomUUID()).setPid(trips.getNodeId()).setCreateTime(now)
                    .setUpdateTime(now).setNotebook(Notebook.newBuilder().setName("Recipes")).build();
            user.server.store.notes.put(made.getNodeId(), made);
            user.server.store.noteOwners.put(made.getNodeId(), user.userId);
        }
        user.server.push(user.userId, -1, 101, NoteNodeUpdateNotif.newBuilder().addNoteNodes(made).build());
        SignedInRule.waitFor("Recipes here", () -> manager.getNoteById(made.getNodeId()) != null);
        assertEquals("Recipes", manager.getNoteById(made.getNodeId()).getDisplayTitle());
        assertEquals(trips.getLocalId(), manager.getNoteById(made.getNodeId()).getParentLocalId());
    }

    /** Makes a notebook of this name in the open list from its add button; returns it once the server has it. */
    private static NoteModel notebook(SignedInRule user, NotesActivity notes, String name) throws InterruptedException {
        NoteManager manager = ManagerRegistry.getNotebookManager(user.userId);
        String parent = notes.getCurrentNoteId();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));    // the add button takes one tap in 800 ms
        ChatFixture.layOut(notes);
        SignedInRule.tap(notes.findViewById(com.zenlenix.R.id.add));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(NotebookNameDialog.class, dialog.getClass());
        ((EditText) dialog.findViewById(R.id.note_name)).setText(name);
        dialog.findViewById(R.id.btn_right).performClick();
        NoteModel[] made = new NoteModel[1];
        SignedInRule.waitFor(name + " on the server", () -> {
            for (NoteModel n : children(manager.getNoteById(parent))) if (name.equals(n.getDisplayTitle())) made[0] = n;
            return made[0] != null && made[0].getNodeId() != null && user.server.store.notes.containsKey(made[0].getNodeId());
        });
        return made[0];
    }

    /**
     * Opens this notebook by a tap on its row in the open list, once the app has settled: as a user taps a row once the
     * list has stopped changing (the server's answers to the notebooks just made reload it).
     */
    private static void open(SignedInRule user, NotesActivity notes, NoteModel notebook) throws InterruptedException {
        user.settle();
        View list = notes.getWindow().getDecorView();
        SignedInRule.waitFor(notebook.getDisplayTitle() + "'s row", () -> ChatFixture.shown(list, notebook.getDisplayTitle()) != null);
        SignedInRule.tap(ChatFixture.shown(list, notebook.getDisplayTitle()));
        // its list and create button show once the notebook's chain has loaded in the background
        SignedInRule.waitFor(notebook.getDisplayTitle() + " open", () -> notebook.getLocalId().equals(notes.getCurrentNoteId())
                && notes.findViewById(R.id.create).isShown());
    }

    private static void create(NotesActivity notes, NoteManager manager, String root, String note) {
        ChatFixture.layOut(notes);
        SignedInRule.tap(notes.findViewById(R.id.create));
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

    private static List<NoteModel> children(NoteModel parent) {
        List<NoteModel> nodes = parent == null ? null : parent.getNotebookChildren();
        return nodes == null ? new ArrayList<>() : new ArrayList<>(nodes);
    }

    /** Turns the notebook on as a new user does and opens the notes list that it starts, at the root. */
    public static NotesActivity openNotes(SignedInRule user) throws InterruptedException {
        NoteEnableActivity enable = Robolectric.buildActivity(NoteEnableActivity.class,
                new Intent(user.home, NoteEnableActivity.class)).setup().get();
        SignedInRule.tap(ChatFixture.shown(enable.getWindow().getDecorView(), enable.getString(R.string.note_enable)));
        Intent[] open = new Intent[1];
        SignedInRule.waitFor("the notes list", () -> {
            for (Intent next; (next = shadowOf(enable).getNextStartedActivity()) != null; ) {
                if (NotesActivity.class.getName().equals(next.getComponent().getClassName())) open[0] = next;
            }
            return open[0] != null;
        });
        return showNotes(open[0]);
    }

    /** Turns the notebook on (openNotes), makes a notebook of this name and opens it, where notes can be made. */
    public static NotesActivity openNotebook(SignedInRule user, String name) throws InterruptedException {
        NotesActivity notes = openNotes(user);
        open(user, notes, notebook(user, notes, name));
        return notes;
    }

    /** Opens the notes list that the enable screen started, and waits until it shows the root. */
    private static NotesActivity showNotes(Intent open) throws InterruptedException {
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, open).setup().get();
        String root = open.getStringExtra("bundle_note_id");
        SignedInRule.waitFor("the root shown", () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return root.equals(notes.getCurrentNoteId());
        });
        return notes;
    }
}
