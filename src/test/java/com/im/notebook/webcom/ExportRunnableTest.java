package com.im.notebook.webcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.im.notebook.ui.view.MarkdownView;
import com.im.notebook.webcom.entity.WebNoteEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Export notes as md or html: the text that the editor page hands back (touchExport) is written under the
 * note's title and zipped for sharing. The page's script can't run here, so the export is driven from the
 * point where its answer arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportRunnableTest {

    @Test
    public void mdAndHtmlAreZippedUnderTheTitle() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExportRunnable export = new ExportRunnable(activity, 42L, new MarkdownView(activity), "n1", 0, null);
        WebNoteEntity note = new WebNoteEntity();
        note.title = "Trip plan";
        note.content = "# Trip\n- tickets";

        Map<String, String> md = unzip(export.saveExportedFile(42L, note, 0));
        assertEquals(1, md.size());
        assertEquals("# Trip\n- tickets", md.get("Tripplan.md"));
        Map<String, String> html = unzip(export.saveExportedFile(42L, note, 2));
        assertTrue(html.containsKey("Tripplan.html"));

        // a long title is cut to 40 characters; no content or no user: nothing is exported
        note.title = "0123456789012345678901234567890123456789ABCDEF";
        assertTrue(unzip(export.saveExportedFile(42L, note, 0)).containsKey("0123456789012345678901234567890123456789.md"));
        // a slash in the title is no folder of its own
        note.title = "Week 1/2";
        assertTrue(unzip(export.saveExportedFile(42L, note, 0)).containsKey("Week1_2.md"));
        note.content = "";
        assertNull(export.saveExportedFile(42L, note, 0));
    }

    private static Map<String, String> unzip(String path) throws Exception {
        assertNotNull("no export", path);
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(path))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                entries.put(entry.getName(), out.toString(StandardCharsets.UTF_8.name()));
            }
        }
        return entries;
    }
}
