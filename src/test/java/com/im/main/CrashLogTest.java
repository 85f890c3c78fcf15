package com.im.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.im.R;
import com.im.common.dialog.CommonDialog;
import com.im.setting.SettingMoreActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.server.SignedInRule;

/**
 * Start the process safely: the crash log that the crash-tolerant main loop writes for a main-thread
 * exception (the loop itself can't run under Robolectric, whose main looper is driven by the test)
 * is kept on the device; "Send logs" on the "more" page uploads it to the file server, registers it
 * (logFile.upload) and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void crashLogIsWrittenThenSentAndDeleted() throws Exception {
        File crashLog = new File(CrashHandler.getInstance().getCrashFilePath());
        CrashHandler.getInstance().saveCrashLog(new IllegalStateException("view gone in onClick").getMessage());
        SignedInRule.waitFor("the crash log", () -> crashLog.length() > 0);
        assertEquals("view gone in onClick", new String(Files.readAllBytes(crashLog.toPath())));
        int files;
        synchronized (signedIn.server.store) {
            files = signedIn.server.store.files.size();
        }

        SettingMoreActivity more = Robolectric.buildActivity(SettingMoreActivity.class).setup().get();
        more.findViewById(R.id.fl_upload_log).performClick();
        SignedInRule.waitFor("the confirm", () -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the crash log sent and deleted", () -> !crashLog.exists());
        synchronized (signedIn.server.store) {
            assertTrue("no file on the server", signedIn.server.store.files.size() > files);
        }
        signedIn.settle();
    }
}
