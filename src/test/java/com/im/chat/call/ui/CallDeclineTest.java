package com.im.chat.call.ui;

import com.im.R;
import com.im.chat.call.CallFixture;
import com.im.chat.call.NoCallEngineLibrary;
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
 * Answer an incoming call, or reject it: declined on the answer screen, the call is rejected on the
 * server (REJECT_MEETING: this user's entry in Bob's meeting is rejected, so Bob's side stops calling)
 * and the answer screen closes without opening the call.
 */
@RunWith(RobolectricTestRunner.class)
// Android 13: there the platform builds the ringtone over the media player that the test can feed.
@Config(sdk = 33, shadows = NoCallEngineLibrary.class)
public class CallDeclineTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void declineRejectsOnTheServer() throws Exception {
        CallFixture.phone();
        int bob = ChatFixture.addChat(signedIn, "Bob");
        CallFixture.incomingCall(signedIn, bob, "m-78");

        CallAnswerActivity answer = Robolectric.buildActivity(CallAnswerActivity.class, CallFixture.next(CallAnswerActivity.class)).setup().get();
        answer.findViewById(R.id.tv_decline).performClick();
        SignedInRule.waitFor("the call rejected on the server",
                () -> CallFixture.attendee(signedIn, "m-78").getStatus() == Meeting.Attendee.Status.REJECTED);
        SignedInRule.waitFor("the answer screen closed", answer::isFinishing);
    }
}
