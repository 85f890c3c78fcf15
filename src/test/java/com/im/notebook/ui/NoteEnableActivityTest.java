package com.im.notebook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.im.R;
import com.im.notebook.utils.NotePrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/** Turn notes on: the enable screen sets up the user's notebook root (on the server too) and opens the notes list at it. */
@RunWith(RobolectricTestRunner.class)
public class NoteEnableActivityTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void enableCreatesTheRootAndOpensTheNotes() throws Exception {
        // as the settings page opens it
        NoteEnableActivity screen = Robolectric.buildActivity(NoteEnableActivity.class,
                new Intent(user.home, NoteEnableActivity.class)).setup().get();
        screen.findViewById(R.id.enable_note).performClick();
        Intent[] notes = new Intent[1];
        SignedInRule.waitFor("the notes list", () -> {
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (NotesActivity.class.getName().equals(next.getComponent().getClassName())) notes[0] = next;
            }
            return notes[0] != null;
        });
        String root = NotePrefs.getRootNoteId(user.userId);
        assertNotNull(root);
        assertFalse(root.isEmpty());
        assertEquals(root, notes[0].getStringExtra("bundle_note_id"));
        SignedInRule.waitFor("the root on the server", () -> user.server.store.noteOwners.containsValue(user.userId));
    }
}
