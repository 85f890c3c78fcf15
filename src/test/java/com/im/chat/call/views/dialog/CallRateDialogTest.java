package com.im.chat.call.views.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.im.R;
import com.im.chat.call.CallRecordLog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.shadows.ShadowDialog;

import im.meeting.RateMeetingReq;
import stubs.server.SignedInRule;

/**
 * Rate a call: after the call the rating dialog opens over the app; two stars open the issue
 * boxes, and the rating with the ticked issues (one decimal digit a box) and the comment reaches
 * the server for that meeting.
 */
@RunWith(RobolectricTestRunner.class)
public class CallRateDialogTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void twoStarsWithIssuesReachTheServer() throws Exception {
        // Back on the home page when the call ends.
        android.app.Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.runOnMainSync(() -> {
            instrumentation.callActivityOnPause(signedIn.home);
            instrumentation.callActivityOnResume(signedIn.home);
        });
        CallRecordLog.INSTANCE.showRateDialog("m-7");
        SignedInRule.waitFor("the rating dialog", () -> ShadowDialog.getLatestDialog() instanceof CallRateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View stars = dialog.findViewById(R.id.ratingBar);
        View details = dialog.findViewById(R.id.layoutContent);
        assertEquals(View.GONE, details.getVisibility());
        // A touch two and a half star widths in.
        float x = stars.getHeight() * 2.5f;
        long t = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals(View.VISIBLE, details.getVisibility());

        ((CheckBox) dialog.findViewById(R.id.connecting1)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.audio4)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.audio2)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.inputDetail)).setText("echo");
        dialog.findViewById(R.id.submit).performClick();
        assertTrue(!dialog.isShowing());

        SignedInRule.waitFor("the rating on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.meetingRatings.containsKey("m-7");
            }
        });
        RateMeetingReq rate = signedIn.server.store.meetingRatings.get("m-7").get(0);
        assertEquals(2, rate.getScore());
        assertEquals(1, rate.getConnectingIssues());
        assertEquals(1010, rate.getAudioIssues());
        assertEquals(0, rate.getVideoIssues());
        assertEquals("echo", rate.getComment());
    }
}
