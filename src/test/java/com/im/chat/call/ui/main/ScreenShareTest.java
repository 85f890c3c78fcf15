package com.im.chat.call.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.im.R;
import com.im.chat.call.CallFixture;
import com.im.chat.call.NoCallEngineLibrary;
import com.im.chat.call.service.ScreenRecordService;
import com.im.chat.chatwindow.ChatFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.SignedInRule;

/**
 * Share the screen: in a 1:1 call, "Share" asks the system's consent to capture the screen; given,
 * the screen-recording service starts in the foreground for that call and user, with the consent's
 * data for the capture. (MediaProjection capture itself needs a device; the call engine is a stand-in
 * without native code: NoCallEngineLibrary.)
 */
@RunWith(RobolectricTestRunner.class)
// Android 13: there the platform builds the ringtone over the media player that the test can feed.
@Config(sdk = 33, shadows = NoCallEngineLibrary.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class ScreenShareTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void shareAsksConsentAndStartsTheService() throws Exception {
        CallFixture.phone();
        int bob = ChatFixture.addChat(signedIn, "Bob");
        CallFixture.incomingCall(signedIn, bob, "m-80");
        CallActivity call = CallFixture.answer(signedIn, "m-80");
        signedIn.settle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ; // services the call started

        SignedInRule.tap(CallFixture.shown(call.getWindow().getDecorView(), call.getString(R.string.av_call_share)));
        ShadowActivity.IntentForResult consent = shadowOf(call).getNextStartedActivityForResult();
        assertNotNull("no consent asked", consent);
        Intent capture = ((MediaProjectionManager) call.getSystemService(Activity.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        assertEquals(capture.getComponent(), consent.intent.getComponent());
        Intent given = new Intent().putExtra("projection", "granted");
        shadowOf(call).receiveResult(consent.intent, Activity.RESULT_OK, given);

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no screen recording", service);
        assertEquals(ScreenRecordService.class.getName(), service.getComponent().getClassName());
        assertEquals("m-80", service.getStringExtra("extra_meeting_id"));
        assertEquals(signedIn.userId, service.getLongExtra("EXTRA_USER_ID", 0));
        assertEquals(Activity.RESULT_OK, service.getIntExtra("EXTRA_RESULT_CODE", 0));
        assertEquals("granted", ((Intent) service.getParcelableExtra("EXTRA_RESULT_INTENT_DATA")).getStringExtra("projection"));
    }
}
