package com.im.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.im.R;
import com.im.setting.updateapk.CheckVersionUpdateDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ImServerRule;

/**
 * Update the app: when the server offers a newer release than the one that runs, "check for
 * updates" on the "more" page opens the update dialog with the new version and its release notes
 * (the server's line breaks as new lines).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAvailableTest {
    @Rule
    public final ImServerRule server = new ImServerRule();

    @Test
    public void aNewerReleaseShowsTheUpdateDialogWithItsNotes() throws Exception {
        synchronized (server.server.store) {
            server.server.store.releaseVersion = "1.7.0";
            server.server.store.releaseBuild = 2219;
            server.server.store.releaseNotes = "Faster sync<br/>Fixes";
        }
        UpdateCheckTest.checkForUpdates();
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end
                && !(ShadowDialog.getLatestDialog() instanceof CheckVersionUpdateDialog); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertTrue(((TextView) update.findViewById(R.id.tv_version_name)).getText().toString().endsWith(" 1.7.0"));
        assertEquals("Faster sync\nFixes", ((TextView) update.findViewById(R.id.tv_version_desc)).getText().toString());
    }
}
