package com.im.chat.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.call.ui.AVCallRecordActivity;
import com.im.chat.call.ui.AVCallRecordActivityTest;
import com.im.chat.call.ui.main.CallActivity;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.widgets.panels.briefinput.ui.more.MoreJumpUtil;
import com.im.chat.group.GroupFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import im.Meeting;
import im.Message;
import stubs.server.SignedInRule;

/**
 * Make a 1:1 call: "call" in a chat with a contact, confirmed, opens the call screen, which creates the
 * call's meeting on the server (CREATE_MEETING) with its meeting message in the chat, the contact invited
 * (the peer rings); the server's meeting id comes back to the caller's call. Hung up, the call shows in the
 * call history. (The call engine is a stand-in without native code: NoCallEngineLibrary.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoCallEngineLibrary.class)
public class CallManagerTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void callingAContactCreatesTheMeeting() throws Exception {
        int bob = GroupFixture.addContact(signedIn, "Bob");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        String dialog = "C-" + signedIn.userId + "-" + bob;
        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        MoreJumpUtil.startCallOrSend(signedIn.home, false, dialog, bob, "Bob");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull("no confirmation", confirm);
        Thread.sleep(510); // a call starts at most once per half second of wall-clock time
        confirm.findViewById(R.id.btn_right).performClick();
        SignedInRule.idle();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, call).setup().get();

        SignedInRule.waitFor("the call's meeting on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.chats.containsKey(dialog) && !signedIn.server.store.chats.get(dialog).messages.isEmpty();
            }
        });
        Message sent = signedIn.server.store.chats.get(dialog).messages.firstEntry().getValue();
        assertEquals(Message.Type.MEETING, sent.getType());
        Meeting meeting = sent.getMeeting();
        assertFalse(meeting.getMeetingId().isEmpty());
        assertEquals(sent.getMessageId(), meeting.getMessageId());
        assertEquals(dialog, meeting.getDialogId());
        assertEquals(bob, meeting.getAttendees(meeting.getAttendeesCount() - 1).getUserId());
        assertEquals(Meeting.Attendee.Status.INVITING, meeting.getAttendees(meeting.getAttendeesCount() - 1).getStatus());
        SignedInRule.waitFor("the meeting id at the caller", () -> CallManager.getInstance().getCallOptions(signedIn.userId, meeting.getMeetingId()) != null);
        assertEquals(bob, CallManager.getInstance().getCallOptions(signedIn.userId, meeting.getMeetingId()).getToUserId());

        // hung up before Bob answers: the call history lists it, with Bob, as cancelled
        View end = ChatFixture.withText(screen.getWindow().getDecorView(), screen.getString(R.string.end_call));
        Thread.sleep(510); // the button takes one click per half second
        SignedInRule.tap(end);
        SignedInRule.waitFor("the call's record", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.callRecords.containsKey(signedIn.userId);
            }
        });
        Intent history = AVCallRecordActivityTest.tapSettingsRow(signedIn, signedIn.home.getString(R.string.settings_tab_call_records));
        AVCallRecordActivity page = Robolectric.buildActivity(AVCallRecordActivity.class, history).setup().get();
        RecyclerView calls = page.findViewById(com.dorlalor.im.R.id.recycler_view);
        SignedInRule.waitFor("the call in the history", () -> calls.getChildCount() == 1);
        assertEquals("Bob", ((TextView) calls.getChildAt(0).findViewById(com.zenlenix.R.id.tv_name)).getText().toString());
        assertEquals(page.getString(R.string.av_call_canceled), ((TextView) calls.getChildAt(0).findViewById(R.id.tv_desc)).getText().toString());
    }
}
