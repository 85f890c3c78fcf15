package com.im.notebook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.common.dialog.CommonDialog;
import com.im.notebook.Logic.NoteManager;
import com.im.notebook.model.NoteModel;
import com.im.notebook.model.SimpleNoteModel;
import com.im.notebook.utils.NotePrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.connection.ManagerRegistry;
import im.content.NoteContent;
import stubs.server.SignedInRule;

/**
 * Lock a note: the password screen locks a note's text; the read-password dialog opens it for this session
 * only (the note stays locked), and removing the password then stores the text in the clear.
 */
@RunWith(RobolectricTestRunner.class)
public class NotePwdActivityTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void lockReadAndRemoveThePassword() throws Exception {
        NoteEnableActivity enable = Robolectric.buildActivity(NoteEnableActivity.class,
                new Intent(user.home, NoteEnableActivity.class)).setup().get();
        enable.findViewById(R.id.enable_note).performClick();
        NoteManager notes = ManagerRegistry.getNotebookManager(user.userId);
        SignedInRule.waitFor("the notes' root", () -> notes.getNoteById(NotePrefs.getRootNoteId(user.userId)) != null);
        NoteModel root = notes.getNoteById(NotePrefs.getRootNoteId(user.userId));
        // as the editor's save hands the page's note over
        SimpleNoteModel edited = new SimpleNoteModel(root.getNodeId(), root.getLocalId(), root.getVersionNum() + 1);
        edited.content = "{\"title\":\"Plans\",\"content\":\"meet at noon\"}";
        notes.postRemoteNoteAsync(edited);
        SignedInRule.waitFor("the note", () -> notes.getNoteById(edited.noteLocalId) != null);
        NoteModel note = notes.getNoteById(edited.noteLocalId);

        NotePwdActivity.start(user.home, NotePwdActivity.ACTION_SET_PASSWORD, note.getLocalId());
        NotePwdActivity set = Robolectric.buildActivity(NotePwdActivity.class, shadowOf(user.home).getNextStartedActivity()).setup().get();
        ((EditText) set.findViewById(R.id.pwd_set_new)).setText("s3cret");
        ((EditText) set.findViewById(R.id.pwd_set_re_enter)).setText("s3cret");
        set.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        assertTrue(set.isFinishing());
        assertTrue(note.isSecured());
        assertFalse(text(note).contains("meet at noon"));

        // reading asks for the password in a dialog
        boolean[] opened = new boolean[1];
        NoteActionHelper.confirmWithPassword(user.home, user.userId, note, R.string.note_view_note, R.string.note_enter_read_pwd_to_view,
                R.string.ok, 0, () -> opened[0] = true);
        CommonDialog ask = (CommonDialog) ShadowDialog.getLatestDialog();
        EditText password = ask.findViewById(R.id.edittext);
        assertEquals(View.VISIBLE, password.getVisibility());
        password.setText("wrong");
        ask.findViewById(R.id.btn_right).performClick();
        assertFalse(opened[0]);
        // the button takes one click in 800 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        password.setText("s3cret");
        ask.findViewById(R.id.btn_right).performClick();
        assertTrue(opened[0]);
        assertTrue("reading removed the lock", note.isSecured());
        assertFalse(text(note).contains("meet at noon"));
        assertTrue(notes.hasKey(note.getLocalId()));

        // the open note's password screen removes the lock without asking again
        NotePwdActivity.start(user.home, NotePwdActivity.ACTION_MANAGE_PASSWORD, note.getLocalId());
        NotePwdActivity manage = Robolectric.buildActivity(NotePwdActivity.class, shadowOf(user.home).getNextStartedActivity()).setup().get();
        manage.findViewById(R.id.pwd_manager_disable).performClick();
        assertTrue(manage.isFinishing());
        assertFalse(note.isSecured());
        assertEquals("meet at noon", text(note));
    }

    private static String text(NoteModel note) throws Exception {
        ByteString text = NoteContent.parseFrom(note.getContent()).getText();
        return text.toStringUtf8();
    }
}
