package com.im.notebook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.dialog.CommonDialog;
import com.im.notebook.Logic.NoteManager;
import com.im.notebook.model.NoteModel;
import com.im.notebook.model.SimpleNoteModel;
import com.im.notebook.utils.NotePrefs;
import com.im.notebook.webcom.AttachManager;
import com.im.notebook.webcom.IComDelegate;
import com.im.notebook.webcom.IJsCallback;
import com.im.notebook.webcom.NoteWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.connection.ManagerRegistry;
import im.NoteNode;
import im.content.NoteContent;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * A note's content, one job after the other:
 * <ul>
 * <li>Edit a note: the notes list's create button opens the editor; its page (a local web page) asks the app for
 * the note and, on "save", hands the edited note back through the app's bridge. The note is then stored under the
 * notebook and created on the server; edited again, the change reaches the server. The page itself needs a browser
 * engine: here it is played by calls to the bridge that the editor registers, the way the page's script makes
 * them.</li>
 * <li>Lock a note: the password screen locks a note's text; the read-password dialog opens it for this session only
 * (the note stays locked), and removing the password then stores the text in the clear.</li>
 * <li>Add note attachments: a file picked in the note editor is announced to the editor page at once under a
 * temporary id, uploaded to the server, and then announced again with the server's file id in place of the
 * temporary one. The editor page's script can't run here, so the test stands where the page's calls arrive.</li>
 * <li>Play a note's audio: an audio file attached the same way and opened from the page (its "openFile" call)
 * opens the audio player, which shows its title and its play control.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NoteEditTest {
    private static final Pattern CALL = Pattern.compile("jsInterfaceProvider\\(\"touchSave\",.*, \"([^\"]+)\"\\)$");

    @Rule
    public final SignedInRule user = new SignedInRule();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** The editor page: the calls that the app makes into its script. */
    private final List<String[]> calls = new CopyOnWriteArrayList<>();
    private final IComDelegate page = new IComDelegate() {
        @Override public void callJsMethod(String handlerName) { calls.add(new String[]{handlerName, null}); }
        @Override public void callJsMethod(String handlerName, String json) { calls.add(new String[]{handlerName, json}); }
        @Override public void callJsMethod(String handlerName, String json, IJsCallback callback) { calls.add(new String[]{handlerName, json}); }
        @Override public void callJsMethod(String handlerName, IJsCallback callback) { calls.add(new String[]{handlerName, null}); }
        @Override public void sendResult2Js(String callbackId, String responseData) { }
    };

    @Test
    public void editLockAndAttach() throws Exception {
        // Edit a note: saved from the editor page and synced (was NoteEditActivityTest)
        NotesActivity notes = NotesTest.openNotebook(user, "Travel");
        String notebook = notes.getCurrentNoteId();
        NoteManager manager = ManagerRegistry.getNotebookManager(user.userId);
        ChatFixture.layOut(notes);
        SignedInRule.tap(notes.findViewById(R.id.create));
        Intent edit = shadowOf(notes).getNextStartedActivity();
        SimpleNoteModel draft = (SimpleNoteModel) edit.getSerializableExtra(NoteEditActivity.NOTE_MODEL_KEY);
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, edit).setup().get();
        NoteWebView web = editor.findViewById(R.id.markdown_js_webview);
        ShadowWebView shadowPage = shadowOf(web);
        // the page has loaded and its script is ready
        shadowPage.getWebViewClient().onPageFinished(web, "file:///android_asset/mdeditor/index.html");
        Object bridge = shadowPage.getJavascriptInterface("appCom");
        bridge(bridge, "loadComplete");
        SignedInRule.idle();

        // "save": the app asks the page for the note, the page answers with the typed note
        answerSave(save(editor, shadowPage), bridge, "{\"title\":\"Packing list\",\"content\":\"- passport\"}");
        // the worker files the note, then fills it from the page's answer
        SignedInRule.waitFor("the note in the notebook", () -> manager.getNoteById(draft.noteLocalId) != null
                && "Packing list".equals(manager.getNoteById(draft.noteLocalId).getDisplayTitle()));
        NoteModel note = manager.getNoteById(draft.noteLocalId);
        assertEquals(notebook, note.getParentLocalId());
        SignedInRule.waitFor("the note on the server", () -> note.getNodeId() != null && server(note.getNodeId()) != null
                && server(note.getNodeId()).hasNote());
        long created = server(note.getNodeId()).getUpdateTime();
        ByteString createdContent = server(note.getNodeId()).getNote().getContent();

        // back to editing, a line typed and saved again: the edit goes to the server
        editor.findViewById(R.id.action_bar_right_edit).performClick();
        // the user types for a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        answerSave(save(editor, shadowPage), bridge, "{\"title\":\"Packing list\",\"content\":\"- passport\\n- tickets\"}");
        SignedInRule.waitFor("the edit on the server", () -> server(note.getNodeId()).getUpdateTime() > created);
        assertNotEquals(createdContent, server(note.getNodeId()).getNote().getContent());
        assertTrue(note.getWebNoteJson().contains("tickets"));

        // Lock a note, read it with the password, remove the password (was NotePwdActivityTest); notes are on already
        SignedInRule.waitFor("the notes' root", () -> manager.getNoteById(NotePrefs.getRootNoteId(user.userId)) != null);
        NoteModel rootNote = manager.getNoteById(NotePrefs.getRootNoteId(user.userId));
        // as the editor's save hands the page's note over
        SimpleNoteModel edited = new SimpleNoteModel(rootNote.getNodeId(), rootNote.getLocalId(), rootNote.getVersionNum() + 1);
        edited.content = "{\"title\":\"Plans\",\"content\":\"meet at noon\"}";
        manager.postRemoteNoteAsync(edited);
        SignedInRule.waitFor("the note", () -> manager.getNoteById(edited.noteLocalId) != null);
        NoteModel plans = manager.getNoteById(edited.noteLocalId);

        while (shadowOf(user.home).getNextStartedActivity() != null) ; // screens opened before
        NotePwdActivity.start(user.home, NotePwdActivity.ACTION_SET_PASSWORD, plans.getLocalId());
        NotePwdActivity set = Robolectric.buildActivity(NotePwdActivity.class, shadowOf(user.home).getNextStartedActivity()).setup().get();
        ((EditText) set.findViewById(R.id.pwd_set_new)).setText("s3cret");
        ((EditText) set.findViewById(R.id.pwd_set_re_enter)).setText("s3cret");
        set.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        assertTrue(set.isFinishing());
        assertTrue(plans.isSecured());
        assertFalse(text(plans).contains("meet at noon"));

        // reading asks for the password in a dialog
        boolean[] opened = new boolean[1];
        NoteActionHelper.confirmWithPassword(user.home, user.userId, plans, R.string.note_view_note, R.string.note_enter_read_pwd_to_view,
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
        assertTrue("reading removed the lock", plans.isSecured());
        assertFalse(text(plans).contains("meet at noon"));
        assertTrue(manager.hasKey(plans.getLocalId()));

        // the open note's password screen removes the lock without asking again
        NotePwdActivity.start(user.home, NotePwdActivity.ACTION_MANAGE_PASSWORD, plans.getLocalId());
        NotePwdActivity manage = Robolectric.buildActivity(NotePwdActivity.class, shadowOf(user.home).getNextStartedActivity()).setup().get();
        manage.findViewById(R.id.pwd_manager_disable).performClick();
        assertTrue(manage.isFinishing());
        assertFalse(plans.isSecured());
        assertEquals("meet at noon", text(plans));

        // Add a note attachment: uploaded, its id handed to the page (was AttachManagerTest)
        byte[] body = new byte[5000];
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 7);
        File picked = folder.newFile("minutes.bin");
        Files.write(picked.toPath(), body);
        AttachManager.getInstance().init(page);

        AttachManager.getInstance().handleFileSelectedAsync("note-1", "cb-1", picked.getPath());

        JsonObject[] end = new JsonObject[1];
        SignedInRule.waitFor("the upload's end on the page", () -> {
            for (String[] call : calls) if ("uploadEnd".equals(call[0])) end[0] = JsonParser.parseString(call[1]).getAsJsonObject();
            return end[0] != null;
        });
        JsonObject added = null;
        for (String[] call : calls) if ("addFile".equals(call[0])) added = JsonParser.parseString(call[1]).getAsJsonObject();
        assertNotNull(added);
        assertEquals("minutes.bin", added.get("name").getAsString());
        assertTrue(added.get("id").getAsString().startsWith(AttachManager.TEMPUUID_PREFIX));
        assertEquals(added.get("id").getAsString(), end[0].get("oldID").getAsString());
        Store.FileEntry stored = user.server.store.files.get(end[0].get("id").getAsString());
        assertNotNull(stored);
        assertTrue(stored.complete);
        assertEquals(body.length, stored.size);

        // Play a note's audio: the page opens an attached audio file
        File memo = folder.newFile("memo.mp3");
        Files.write(memo.toPath(), body);
        int before = calls.size();
        AttachManager.getInstance().handleFileSelectedAsync("note-1", "cb-2", memo.getPath());
        JsonObject[] memoEnd = new JsonObject[1];
        SignedInRule.waitFor("the audio's upload end on the page", () -> {
            // by index: a sublist of this list fails once the app's threads add to it
            for (int i = before; i < calls.size(); i++) if ("uploadEnd".equals(calls.get(i)[0])) memoEnd[0] = JsonParser.parseString(calls.get(i)[1]).getAsJsonObject();
            return memoEnd[0] != null;
        });
        while (shadowOf(editor).getNextStartedActivity() != null) ; // screens opened before
        bridge(bridge, "openFile", "{\"id\":\"" + memoEnd[0].get("id").getAsString() + "\",\"name\":\"memo.mp3\"}");
        Intent play = shadowOf(editor).getNextStartedActivity();
        assertNotNull("the player opened", play);
        assertEquals(AudioPlayActivity.class.getName(), play.getComponent().getClassName());
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class, play).setup().get();
        View screen = player.getWindow().getDecorView();
        assertNotNull(ChatFixture.shown(screen, player.getString(R.string.audio_play_act_title)));
        ChatFixture.onScreen(player.findViewById(R.id.controll_imageview));
    }

    private NoteNode server(String nodeId) {
        synchronized (user.server.store) {
            return user.server.store.notes.get(nodeId);
        }
    }

    private static String text(NoteModel note) throws Exception {
        ByteString text = NoteContent.parseFrom(note.getContent()).getText();
        return text.toStringUtf8();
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
