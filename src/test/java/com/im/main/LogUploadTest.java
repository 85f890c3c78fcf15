package com.im.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.im.R;
import com.im.common.dialog.CommonDialog;
import com.im.setting.SettingMoreActivity;
import com.im.setting.SettingsPagesTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubs.server.SignedInRule;

/**
 * Logs sent to the file server:
 * <ul>
 * <li>auto-upload the local log: a line that the app wrote to its local log (as the key manager does on a decryption
 * failure) goes to the file server a minute after the app started, once a user is signed in; registered there
 * (logFile.upload), the local file is deleted;</li>
 * <li>start the process safely: the crash log that the crash-tolerant main loop writes for a main-thread exception is
 * kept on the device; "Send log" on the "more" page uploads it to the file server, registers it (logFile.upload) and
 * deletes it.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void localAndCrashLogsAreUploaded() throws Exception {
        // Auto-upload the local log (was AutoUploadLogTest)
        logIsUploadedAMinuteAfterStartAndDeleted();
        // Start the process safely, the crash log sent (was CrashLogTest)
        crashLogIsWrittenThenSentAndDeleted();
    }

    private void logIsUploadedAMinuteAfterStartAndDeleted() throws Exception {
        // where the app keeps it: next to its external files folder
        File log = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getParent(), ".android-log.txt");
        AutoUploadLog.writeLogText("decrypt failed in dialog 1");
        SignedInRule.waitFor("the log written", () -> log.length() > 0);
        int files;
        synchronized (signedIn.server.store) {
            files = signedIn.server.store.files.size();
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        SignedInRule.waitFor("the log uploaded and deleted", () -> !log.exists());
        synchronized (signedIn.server.store) {
            assertTrue("no file on the server", signedIn.server.store.files.size() > files);
        }
        signedIn.settle();
    }

    private void crashLogIsWrittenThenSentAndDeleted() throws Exception {
        File crashLog = new File(CrashHandler.getInstance().getCrashFilePath());
        CrashHandler.getInstance().saveCrashLog(new IllegalStateException("view gone in onClick").getMessage());
        SignedInRule.waitFor("the crash log", () -> crashLog.length() > 0);
        assertEquals("view gone in onClick", new String(Files.readAllBytes(crashLog.toPath())));
        int files;
        synchronized (signedIn.server.store) {
            files = signedIn.server.store.files.size();
        }

        SettingMoreActivity more = Robolectric.buildActivity(SettingMoreActivity.class).setup().get();
        SettingsPagesTest.tapText(more, more.getString(R.string.setting_upload_log));
        SignedInRule.waitFor("the confirm", () -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        SettingsPagesTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), more.getString(R.string.ok));
        SignedInRule.waitFor("the crash log sent and deleted", () -> !crashLog.exists());
        synchronized (signedIn.server.store) {
            assertTrue("no file on the server", signedIn.server.store.files.size() > files);
        }
        signedIn.settle();
    }
}
