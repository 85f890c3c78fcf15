package com.im.chat.call.views.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.call.ui.CallLinkActivity;
import com.im.chat.call.ui.CallWaitingActivity;
import com.im.chat.group.GroupFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import im.Meeting;
import im.MeetingLink;
import stubs.server.SignedInRule;

/**
 * Join a meeting: Bob's meeting link is running; its id typed on the meeting-links page and its
 * password entered open the join dialog that previews Bob as attendee; joining as a listener puts
 * this user in the meeting's waiting room on the server and opens the waiting screen.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinMeetingDialogTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void passwordPreviewAndWaitingRoom() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        int bob = GroupFixture.addUser(signedIn.server, "Bob");
        Meeting running = Meeting.newBuilder().setMeetingId("m-1").setName("Bob's room").setFromLink(true)
                .addAttendees(Meeting.Attendee.newBuilder().setUserId(bob).setUserNick("Bob").setActiveDeviceId(1).setStatus(Meeting.Attendee.Status.ACTIVE)).build();
        synchronized (signedIn.server.store) {
            signedIn.server.store.meetingLinks.put("123456789", MeetingLink.newBuilder().setId("123456789").setPassword("246810")
                    .setToken("a1b2c3").setName("Bob's room").setCurrentMeeting(running).build());
            signedIn.server.store.meetingLinkOwners.put("123456789", bob);
        }
        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        CallLinkActivity.start(signedIn.home);
        CallLinkActivity page = Robolectric.buildActivity(CallLinkActivity.class, shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
        SignedInRule.waitFor("the link list", () -> page.findViewById(R.id.place_holder).getVisibility() == View.VISIBLE);

        EditText search = page.findViewById(R.id.edit_search);
        search.setText("123456789");
        assertEquals("123-456-789", search.getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View join = page.findViewById(R.id.tv_join);
        assertTrue(join.isEnabled());
        join.performClick();
        SignedInRule.idle();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.edit)).setText("246810");
        password.findViewById(R.id.tv_ok).performClick();

        SignedInRule.waitFor("the join dialog", () -> ShadowDialog.getLatestDialog() instanceof JoinMeetingDialog);
        Dialog preview = ShadowDialog.getLatestDialog();
        RecyclerView attendees = preview.findViewById(R.id.recycle_view);
        SignedInRule.waitFor("Bob previewed", () -> attendees.getAdapter().getItemCount() == 1);

        preview.findViewById(R.id.tv_join).performClick();
        SignedInRule.waitFor("the role question", () -> ShadowDialog.getLatestDialog() != preview);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("waiting on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.meetingLinks.get("123456789").getCurrentMeeting().getPendingAttendeesCount() == 1;
            }
        });
        assertEquals(signedIn.userId, signedIn.server.store.meetingLinks.get("123456789").getCurrentMeeting().getPendingAttendees(0).getUserId());
        Intent[] waiting = {null};
        SignedInRule.waitFor("the waiting screen", () -> {
            for (Intent next; waiting[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (CallWaitingActivity.class.getName().equals(next.getComponent().getClassName())) waiting[0] = next;
            }
            return waiting[0] != null;
        });
        assertEquals("m-1", waiting[0].getStringExtra("extra_meeting_id"));
    }
}
