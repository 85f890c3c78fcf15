package com.im.chat.call.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.im.R;
import com.im.chat.call.CallFixture;
import com.im.chat.call.CallManager;
import com.im.chat.call.NoCallEngineLibrary;
import com.im.chat.call.ui.main.CallActivity;
import com.im.chat.chatwindow.ChatFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import im.Meeting;
import stubs.server.SignedInRule;

/**
 * Answer an incoming call, or reject it: two jobs in one signed-in session.
 * <ul>
 * <li>Rejecting: "Decline" on the answer screen, the call is rejected on the server (REJECT_MEETING: this user's
 * entry in Bob's meeting is rejected, so Bob's side stops calling) and the answer screen closes without opening
 * the call.</li>
 * <li>Answering: Bob calls (the server's meeting-updated push invites this user); the app
 * rings with the answer screen for that meeting, which shows Bob. "Mute", then "Answer": the call
 * screen opens and joins the meeting (JOIN_MEETING): this device is an active attendee on the server,
 * and the call has its media server room, with the mic off. (The call engine is a stand-in without
 * native code: NoCallEngineLibrary.)</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
// Android 13: there the platform builds the ringtone over the media player that the test can feed.
@Config(sdk = 33, shadows = NoCallEngineLibrary.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class CallAnswerActivityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void declineRejectsAndAnswerJoinsTheMeeting() throws Exception {
        CallFixture.phone();
        int bob = ChatFixture.addChat(signedIn, "Bob");

        // Job: declining rejects the call on the server.
        CallFixture.incomingCall(signedIn, bob, "m-78");
        CallAnswerActivity declined = Robolectric.buildActivity(CallAnswerActivity.class, CallFixture.next(CallAnswerActivity.class)).setup().get();
        SignedInRule.tap(CallFixture.shown(declined.getWindow().getDecorView(), declined.getString(R.string.decline)));
        SignedInRule.waitFor("the call rejected on the server",
                () -> CallFixture.attendee(signedIn, "m-78").getStatus() == Meeting.Attendee.Status.REJECTED);
        SignedInRule.waitFor("the answer screen closed", declined::isFinishing);

        // Job: answering joins the meeting.
        CallFixture.incomingCall(signedIn, bob, "m-77");

        Intent ringing = CallFixture.next(CallAnswerActivity.class);
        assertEquals("m-77", ringing.getStringExtra("extra_meeting_id"));
        CallAnswerActivity answer = Robolectric.buildActivity(CallAnswerActivity.class, ringing).setup().get();
        View screen = answer.getWindow().getDecorView();
        SignedInRule.waitFor("Bob on the answer screen", () -> CallFixture.shown(screen, "Bob") != null);
        SignedInRule.tap(CallFixture.shown(screen, answer.getString(R.string.av_call_mute)));
        SignedInRule.tap(CallFixture.shown(screen, answer.getString(R.string.av_call_answer)));

        Intent callScreen = CallFixture.next(CallActivity.class);
        assertEquals("m-77", callScreen.getStringExtra("extra_meeting_id"));
        Robolectric.buildActivity(CallActivity.class, callScreen).setup();
        SignedInRule.waitFor("this device in the meeting", () -> {
            Meeting.Attendee me = CallFixture.attendee(signedIn, "m-77");
            return me.getStatus() == Meeting.Attendee.Status.ACTIVE && me.getActiveDeviceId() > 0;
        });
        SignedInRule.waitFor("the media server room", () -> CallManager.getInstance().getCallOptions(signedIn.userId, "m-77").getMediaServerUrl().contains("roomId=m-77"));
        assertFalse(CallManager.getInstance().getCallOptions(signedIn.userId, "m-77").isMic());
        assertTrue(answer.isFinishing());
    }
}
