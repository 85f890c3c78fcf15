package com.im.chat.call;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import stubs.server.ImServerRule;
import stubs.server.SignedInRule;

/**
 * Upload call logs, call after call: each call's lines go to that call's own log file, so after the
 * first call's upload removed its file, the next call's lines are uploaded too (to that call's url).
 */
@RunWith(RobolectricTestRunner.class)
public class CallRecordLogNextCallTest {
    @Rule public ImServerRule im = new ImServerRule();

    @Test
    public void everyCallsLinesAreUploaded() throws Exception {
        Field stream = CallRecordLog.class.getDeclaredField("openStream");
        stream.setAccessible(true);
        for (String call : new String[]{"t-1", "t-2"}) {
            CallRecordLog.INSTANCE.init("wss://" + im.server.host + ":" + im.server.httpPort + "/?token=" + call + "&roomId=m-" + call, 8);
            CallRecordLog.INSTANCE.appendLog("joined " + call);
            CallRecordLog.INSTANCE.uploadLog();
            SignedInRule.waitFor("the upload of " + call, () -> {
                synchronized (im.server.store) {
                    return im.server.store.callLogs.containsKey(call);
                }
            });
            // The upload's answer ends the call's log (file removed, state reset) before the next call starts.
            SignedInRule.waitFor("the log of " + call + " ended", () -> {
                try {
                    return stream.get(null) == null;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
            String body = new String(im.server.store.callLogs.get(call), StandardCharsets.UTF_8);
            assertTrue(body, body.contains("content:joined " + call));
        }
    }
}
