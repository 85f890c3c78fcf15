/*
 * Runs FileOpenUtil against files written into the app's cache directory and reads the intent it
 * starts from Robolectric's application shadow. One test opens a file without an extension and
 * checks the view intent's action, provider URI, MIME type and read grant. The other checks that
 * empty and missing files return false and start nothing.
 */
package com.im.chat.chathistorycontent.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Opening a received file: the file goes to the viewer app through the app's file provider, typed by
 * its name or, without an extension, by its first bytes; an empty or missing file is not opened.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOpenUtilTest {

    /**
     * Writes the bytes into a new file, closing the stream before returning, so each test gets a
     * file on disk.
     */
    private static File write(File dir, String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    @Test
    public void opensAFileWithTheViewerForItsType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The name has no extension, so the type must come from the file's leading bytes.
        File png = write(app.getCacheDir(), "download_1", new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13});
        assertEquals("png", FileOpenUtil.getFileExtension("download_1", png.getPath()));

        assertTrue(FileOpenUtil.openFile(app, png.getPath(), "photo", null));
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The data is a content URI from the app's file provider authority, not a raw file path.
        assertEquals("com.im.generic.file.provider", intent.getData().getAuthority());
        assertEquals("image/png", intent.getType());
        // The read grant lets the receiving viewer open the provider URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void emptyOrMissingFilesAreNotOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File empty = write(app.getCacheDir(), "empty.pdf", new byte[0]);
        assertFalse(FileOpenUtil.openFile(app, empty.getPath(), "empty.pdf", null));
        // A path that was never written counts as missing.
        assertFalse(FileOpenUtil.openFile(app, new File(app.getCacheDir(), "gone.pdf").getPath(), "gone.pdf", null));
        // Neither failed call may queue an activity start.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
