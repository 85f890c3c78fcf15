package com.im.chat.call.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.call.CallController;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.ui.main.WaitingRoomFragment;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.chat.call.views.dialog.JoinMeetingDialog;
import com.im.chat.group.GroupFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import im.Meeting;
import im.MeetingLink;
import stubs.server.SignedInRule;

/**
 * Meeting links, one job after another in one signed-in session:
 * <ul>
 * <li>manage meeting links: on the meeting-links page a new link, named in the create dialog, is made on the
 * server (a 9-digit id with a password) and listed; renamed, it changes on the server; copied, the clipboard holds
 * its id and password; deleted, it is gone from the page and the server;</li>
 * <li>join a meeting: Bob's meeting link is running; its id typed on the meeting-links page and its password
 * entered open the join dialog that previews Bob as attendee; joining as a listener puts this user in the
 * meeting's waiting room on the server and opens the waiting screen;</li>
 * <li>host a meeting: the waiting room of the host's running link meeting lists the two people waiting; admitting
 * one invites them into the meeting on the server, rejecting the other takes them out of the waiting room there
 * (Bob of this job is another user, "Bert").</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingLinksTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void manageJoinAndHostLinkMeetings() throws Exception {
        // Job: create, rename, copy and delete a link.
        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        CallLinkActivity.start(signedIn.home);
        Intent open = shadowOf(signedIn.home).getNextStartedActivity();
        CallLinkActivity page = Robolectric.buildActivity(CallLinkActivity.class, open).setup().get();
        RecyclerView list = page.findViewById(com.dorlalor.im.R.id.recycler_view);
        View placeholder = page.findViewById(R.id.place_holder);
        SignedInRule.waitFor("the empty list", () -> placeholder.getVisibility() == View.VISIBLE);

        page.findViewById(R.id.tv_new).performClick();
        save("Standup");
        SignedInRule.waitFor("the new link", () -> list.getChildCount() == 1);
        MeetingLink link;
        synchronized (signedIn.server.store) {
            assertEquals(1, signedIn.server.store.meetingLinks.size());
            link = signedIn.server.store.meetingLinks.values().iterator().next();
        }
        assertEquals("Standup", link.getName());
        assertTrue(link.getId(), link.getId().matches("\\d{9}"));
        assertEquals(View.GONE, placeholder.getVisibility());
        assertEquals("Standup", ((TextView) list.getChildAt(0).findViewById(com.zenlenix.R.id.tv_name)).getText().toString());

        list.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        save("Weekly");
        SignedInRule.waitFor("the new name", () -> "Weekly".contentEquals(((TextView) list.getChildAt(0).findViewById(com.zenlenix.R.id.tv_name)).getText()));
        synchronized (signedIn.server.store) {
            assertEquals("Weekly", signedIn.server.store.meetingLinks.get(link.getId()).getName());
        }

        list.getChildAt(0).findViewById(R.id.tv_copy).performClick();
        String copied = ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertTrue(copied, copied.contains(link.getId()) && copied.contains(link.getPassword()) && copied.contains(link.getToken()));

        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        SignedInRule.waitFor("the link deleted", () -> placeholder.getVisibility() == View.VISIBLE);
        synchronized (signedIn.server.store) {
            assertTrue(signedIn.server.store.meetingLinks.isEmpty());
        }

        // Job: the password, the preview and the waiting room of Bob's meeting.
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
        CallLinkActivity joinPage = Robolectric.buildActivity(CallLinkActivity.class, shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
        SignedInRule.waitFor("the link list", () -> joinPage.findViewById(R.id.place_holder).getVisibility() == View.VISIBLE);

        EditText search = joinPage.findViewById(R.id.edit_search);
        search.setText("123456789");
        assertEquals("123-456-789", search.getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View join = joinPage.findViewById(R.id.tv_join);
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

        // Job: the host admits one and rejects the other.
        int bert = GroupFixture.addUser(signedIn.server, "Bert");
        int carol = GroupFixture.addUser(signedIn.server, "Carol");
        Meeting.Builder hosted = Meeting.newBuilder().setMeetingId("m-9").setName("Standup").setFromLink(true)
                .addAttendees(Meeting.Attendee.newBuilder().setUserId(signedIn.userId).setActiveDeviceId(1).setStatus(Meeting.Attendee.Status.ACTIVE));
        for (int uid : new int[]{bert, carol}) {
            hosted.addPendingAttendees(Meeting.Attendee.newBuilder().setUserId(uid).setUserNick(uid == bert ? "Bert" : "Carol")
                    .setStatus(Meeting.Attendee.Status.INVITING));
        }
        synchronized (signedIn.server.store) {
            signedIn.server.store.meetingLinks.put("111222333", MeetingLink.newBuilder().setId("111222333").setName("Standup")
                    .setPassword("1").setToken("t").setCurrentMeeting(hosted).build());
            signedIn.server.store.meetingLinkOwners.put("111222333", signedIn.userId);
        }

        // The call screen's state: the room as the media server last described it.
        CallOptions options = new CallOptions(signedIn.userId);
        options.setMeetingId("m-9");
        CallViewModel viewModel = new CallViewModel(RuntimeEnvironment.getApplication());
        RoomInfo room = new RoomInfo(signedIn.userId);
        room.setMeetingId("m-9");
        List<Attendee> waitingList = new ArrayList<>();
        for (Meeting.Attendee pending : hosted.getPendingAttendeesList()) {
            Attendee attendee = new Attendee();
            attendee.initWithAttendee(pending);
            waitingList.add(attendee);
        }
        room.setPendingAttendees(waitingList);
        viewModel.getRoomInfoLiveData().setValue(room);
        FragmentActivity call = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WaitingRoomFragment fragment = new WaitingRoomFragment(new CallController(call, options, viewModel, null), viewModel, options);
        call.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        SignedInRule.idle();
        RecyclerView rows = fragment.requireView().findViewById(R.id.recyclerView);
        assertEquals(2, rows.getChildCount());

        rows.getChildAt(0).findViewById(R.id.tv_allow).performClick();
        rows.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        SignedInRule.waitFor("the waiting room emptied on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.meetingLinks.get("111222333").getCurrentMeeting().getPendingAttendeesCount() == 0;
            }
        });
        Meeting now = signedIn.server.store.meetingLinks.get("111222333").getCurrentMeeting();
        assertEquals(2, now.getAttendeesCount());
        assertEquals(bert, now.getAttendees(1).getUserId());
        assertEquals(Meeting.Attendee.Status.INVITING, now.getAttendees(1).getStatus());
    }

    /** Types the name into the open create/rename dialog and confirms. */
    private static void save(String name) {
        SignedInRule.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText(name);
        dialog.findViewById(R.id.tv_ok).performClick();
    }
}
