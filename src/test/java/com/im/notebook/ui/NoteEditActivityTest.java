package com.im.notebook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.notebook.Logic.NoteManager;
import com.im.notebook.model.NoteModel;
import com.im.notebook.model.SimpleNoteModel;
import com.im.notebook.webcom.NoteWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.connection.ManagerRegistry;
import im.NoteNode;
import stubs.server.SignedInRule;

/**
 * Edit a note: the notes list's create button opens the editor; its page (a local web page) asks the
 * app for the note and, on "save", hands the edited note back through the app's bridge. The note is
 * then stored under the notebook and created on the server; edited again, the change reaches the server.
 * The page itself needs a browser engine: here it is played by calls to the bridge that the editor
 * registers, the way the page's script makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteEditActivityTest {
    private static final Pattern CALL = Pattern.compile("jsInterfaceProvider\\(\"touchSave\",.*, \"([^\"]+)\"\\)$");

    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void savedFromTheEditorPageAndSynced() throws Exception {
        NotesActivity notes = NotesActivityTest.openNotes(user);
        String root = notes.getCurrentNoteId();
        NoteManager manager = ManagerRegistry.getNotebookManager(user.userId);
        notes.findViewById(R.id.create).performClick();
        Intent edit = shadowOf(notes).getNextStartedActivity();
        SimpleNoteModel draft = (SimpleNoteModel) edit.getSerializableExtra(NoteEditActivity.NOTE_MODEL_KEY);
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, edit).setup().get();
        NoteWebView web = editor.findViewById(R.id.markdown_js_webview);
        ShadowWebView page = shadowOf(web);
        // the page has loaded and its script is ready
        page.getWebViewClient().onPageFinished(web, "file:///android_asset/mdeditor/index.html");
        Object bridge = page.getJavascriptInterface("appCom");
        bridge(bridge, "loadComplete");
        SignedInRule.idle();

        // "save": the app asks the page for the note, the page answers with the typed note
        answerSave(save(editor, page), bridge, "{\"title\":\"Packing list\",\"content\":\"- passport\"}");
        // the worker files the note, then fills it from the page's answer
        SignedInRule.waitFor("the note under the root", () -> manager.getNoteById(draft.noteLocalId) != null
                && "Packing list".equals(manager.getNoteById(draft.noteLocalId).getDisplayTitle()));
        NoteModel note = manager.getNoteById(draft.noteLocalId);
        assertEquals(root, note.getParentLocalId());
        SignedInRule.waitFor("the note on the server", () -> note.getNodeId() != null && server(note.getNodeId()) != null
                && server(note.getNodeId()).hasNote());
        long created = server(note.getNodeId()).getUpdateTime();
        ByteString createdContent = server(note.getNodeId()).getNote().getContent();

        // back to editing, a line typed and saved again: the edit goes to the server
        editor.findViewById(R.id.action_bar_right_edit).performClick();
        // the user types for a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        answerSave(save(editor, page), bridge, "{\"title\":\"Packing list\",\"content\":\"- passport\\n- tickets\"}");
        SignedInRule.waitFor("the edit on the server", () -> server(note.getNodeId()).getUpdateTime() > created);
        assertNotEquals(createdContent, server(note.getNodeId()).getNote().getContent());
        assertTrue(note.getWebNoteJson().contains("tickets"));
    }

    private NoteNode server(String nodeId) {
        synchronized (user.server.store) {
            return user.server.store.notes.get(nodeId);
        }
    }

    /** Taps "save"; returns the call that the app made to the page for it. */
    private static String save(NoteEditActivity editor, ShadowWebView page) {
        editor.findViewById(R.id.action_bar_right_save).performClick();
        return page.getLastLoadedUrl();
    }

    /** The page's answer to the app's "touchSave" call, through the bridge's callback. */
    private static void answerSave(String url, Object bridge, String note) throws Exception {
        Matcher call = CALL.matcher(String.valueOf(url));
        assertTrue("the app asked the page to save: " + url, call.find());
        bridge(bridge, "handleJsCallback", call.group(1), note);
        SignedInRule.idle();
    }

    private static void bridge(Object bridge, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method method = bridge.getClass().getMethod(name, types);
        assertNotNull(method.getAnnotation(android.webkit.JavascriptInterface.class));
        method.setAccessible(true);
        method.invoke(bridge, (Object[]) args);
    }
}
