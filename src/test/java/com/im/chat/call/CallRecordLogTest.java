package com.im.chat.call;

import static org.junit.Assert.assertTrue;

import com.zenlenix.utils.ApplicationUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import stubs.server.ImServerRule;
import stubs.server.SignedInRule;

/**
 * Upload call logs, two jobs in one JVM:
 * <ul>
 * <li>with the media server's url that JOIN_MEETING gave, a call's debug lines are
 * written to the call's log file (twenty at a time, the rest when the upload starts) and uploaded as a
 * multipart form to https://&lt;that server&gt;/client/&lt;the url's token&gt;, after which the file is removed;</li>
 * <li>call after call: each call's lines go to that call's own log file, so after the first call's upload removed
 * its file, the next call's lines are uploaded too (to that call's url).</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class CallRecordLogTest {
    @Rule public ImServerRule im = new ImServerRule();

    @Test
    public void everyCallsLinesGoToTheMediaServer() throws Exception {
        // Job: a call's lines go to the media server.
        CallRecordLog.INSTANCE.init("wss://" + im.server.host + ":" + im.server.httpPort + "/?token=t-42&roomId=m-1", 7);
        // Fewer than twenty lines are still held in memory: the upload writes them first.
        for (int i = 0; i < 3; i++) CallRecordLog.INSTANCE.appendLog("ice state " + i);
        File logs = new File(ApplicationUtil.getContext().getExternalFilesDir(null).getParent(), "files/logs");
        CallRecordLog.INSTANCE.uploadLog();
        SignedInRule.waitFor("the upload", () -> {
            synchronized (im.server.store) {
                return im.server.store.callLogs.containsKey("t-42");
            }
        });
        String body = new String(im.server.store.callLogs.get("t-42"), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("name=\"uploadfile\"") && body.contains("content:ice state 0") && body.contains("content:ice state 2"));
        SignedInRule.waitFor("the file removed", () -> {
            File[] files = logs.listFiles((dir, name) -> name.startsWith("7."));
            return files != null && files.length == 0;
        });
        waitForTheLogEnded("t-42");

        // Job: every call's lines are uploaded, call after call.
        for (String call : new String[]{"t-1", "t-2"}) {
            CallRecordLog.INSTANCE.init("wss://" + im.server.host + ":" + im.server.httpPort + "/?token=" + call + "&roomId=m-" + call, 8);
            CallRecordLog.INSTANCE.appendLog("joined " + call);
            CallRecordLog.INSTANCE.uploadLog();
            SignedInRule.waitFor("the upload of " + call, () -> {
                synchronized (im.server.store) {
                    return im.server.store.callLogs.containsKey(call);
                }
            });
            waitForTheLogEnded(call);
            String next = new String(im.server.store.callLogs.get(call), StandardCharsets.UTF_8);
            assertTrue(next, next.contains("content:joined " + call));
        }
    }

    /** The upload's answer ends the call's log (file removed, then state reset) before the next call starts. */
    private static void waitForTheLogEnded(String call) throws Exception {
        Field stream = CallRecordLog.class.getDeclaredField("openStream");
        stream.setAccessible(true);
        SignedInRule.waitFor("the log of " + call + " ended", () -> {
            try {
                return stream.get(null) == null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }
}
