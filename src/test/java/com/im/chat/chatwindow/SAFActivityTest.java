/*
 * Checks that two documents picked through SAFActivity come back as two local file paths holding
 * the same bytes. A plain activity calls SAFActivity.launch with a callback that collects paths.
 * The test builds SAFActivity from the intent that call started and checks that it asks for a
 * multi-select open-document picker. It then answers with two content URIs backed by known text.
 * The activity finishes at once but the paths come later, so the test runs the main looper until
 * both arrive.
 */
package com.im.chat.chatwindow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Attach files: "local file" in the chat's more panel launches SAFActivity, which opens the system
 * document picker; the picked documents are copied into the app and their paths handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class SAFActivityTest {

    @Test
    public void pickedDocumentsComeBackAsReadableFiles() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> paths = new ArrayList<>();
        // paths::addAll appends whatever list the activity hands back, so repeated callbacks would
        // accumulate.
        SAFActivity.launch(chat, true, paths::addAll);

        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(SAFActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started intent, so SAFActivity is built from it by hand.
        SAFActivity saf = Robolectric.buildActivity(SAFActivity.class, started).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(saf).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Uri a = Uri.parse("content://docs.test/document/a.txt");
        Uri b = Uri.parse("content://docs.test/document/b.txt");
        // The shadow resolver serves these streams when the activity opens the URIs, giving known
        // bytes to compare against below.
        shadowOf(saf.getContentResolver()).registerInputStream(a, new ByteArrayInputStream("first".getBytes(StandardCharsets.UTF_8)));
        shadowOf(saf.getContentResolver()).registerInputStream(b, new ByteArrayInputStream("second".getBytes(StandardCharsets.UTF_8)));
        // Two ClipData items carry the result, the form a multi-select picker returns.
        ClipData clip = new ClipData("docs", new String[]{"text/plain"}, new ClipData.Item(a));
        clip.addItem(new ClipData.Item(b));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(saf).receiveResult(picker.intent, Activity.RESULT_OK, result);
        assertTrue(saf.isFinishing());

        // Idles the main looper every 10 ms for up to 5 s, since the paths are delivered after the
        // activity finishes.
        for (long end = System.currentTimeMillis() + 5000; paths.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, paths.size());
        // Index 0 holds "first", so the paths follow the ClipData order a then b.
        assertArrayEquals("first".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(paths.get(0)).toPath()));
        assertArrayEquals("second".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(paths.get(1)).toPath()));
    }
}
