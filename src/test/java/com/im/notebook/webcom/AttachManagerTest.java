package com.im.notebook.webcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Add note attachments: a file picked in the note editor is announced to the editor page at once under a
 * temporary id, uploaded to the server, and then announced again with the server's file id in place of the
 * temporary one. The editor page's script can't run here, so the test stands where the page's calls arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachManagerTest {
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
    public void pickedFileIsUploadedAndItsIdHandedToThePage() throws Exception {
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
    }
}
