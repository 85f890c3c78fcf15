package com.im.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import stubs.server.SignedInRule;

/**
 * Auto-upload the local log: a line that the app wrote to its local log (as the key manager does
 * on a decryption failure) goes to the file server a minute after the app started, once a user is
 * signed in; registered there (logFile.upload), the local file is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUploadLogTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void logIsUploadedAMinuteAfterStartAndDeleted() throws Exception {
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
}
