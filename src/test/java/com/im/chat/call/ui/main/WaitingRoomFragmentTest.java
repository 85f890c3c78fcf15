package com.im.chat.call.ui.main;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.call.CallController;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.chat.group.GroupFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import im.Meeting;
import im.MeetingLink;
import stubs.server.SignedInRule;

/**
 * Host a meeting: the waiting room of the host's running link meeting lists the two people waiting;
 * admitting one invites them into the meeting on the server, rejecting the other takes them out of
 * the waiting room there.
 */
@RunWith(RobolectricTestRunner.class)
public class WaitingRoomFragmentTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void admitOneRejectOther() throws Exception {
        int bob = GroupFixture.addUser(signedIn.server, "Bob");
        int carol = GroupFixture.addUser(signedIn.server, "Carol");
        Meeting.Builder running = Meeting.newBuilder().setMeetingId("m-9").setName("Standup").setFromLink(true)
                .addAttendees(Meeting.Attendee.newBuilder().setUserId(signedIn.userId).setActiveDeviceId(1).setStatus(Meeting.Attendee.Status.ACTIVE));
        for (int uid : new int[]{bob, carol}) {
            running.addPendingAttendees(Meeting.Attendee.newBuilder().setUserId(uid).setUserNick(uid == bob ? "Bob" : "Carol")
                    .setStatus(Meeting.Attendee.Status.INVITING));
        }
        synchronized (signedIn.server.store) {
            signedIn.server.store.meetingLinks.put("111222333", MeetingLink.newBuilder().setId("111222333").setName("Standup")
                    .setPassword("1").setToken("t").setCurrentMeeting(running).build());
            signedIn.server.store.meetingLinkOwners.put("111222333", signedIn.userId);
        }

        // The call screen's state: the room as the media server last described it.
        CallOptions options = new CallOptions(signedIn.userId);
        options.setMeetingId("m-9");
        CallViewModel viewModel = new CallViewModel(RuntimeEnvironment.getApplication());
        RoomInfo room = new RoomInfo(signedIn.userId);
        room.setMeetingId("m-9");
        List<Attendee> waiting = new ArrayList<>();
        for (Meeting.Attendee pending : running.getPendingAttendeesList()) {
            Attendee attendee = new Attendee();
            attendee.initWithAttendee(pending);
            waiting.add(attendee);
        }
        room.setPendingAttendees(waiting);
        viewModel.getRoomInfoLiveData().setValue(room);
        FragmentActivity call = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WaitingRoomFragment fragment = new WaitingRoomFragment(new CallController(call, options, viewModel, null), viewModel, options);
        call.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        SignedInRule.idle();
        RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());

        list.getChildAt(0).findViewById(R.id.tv_allow).performClick();
        list.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        SignedInRule.waitFor("the waiting room emptied on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.meetingLinks.get("111222333").getCurrentMeeting().getPendingAttendeesCount() == 0;
            }
        });
        Meeting now = signedIn.server.store.meetingLinks.get("111222333").getCurrentMeeting();
        assertEquals(2, now.getAttendeesCount());
        assertEquals(bob, now.getAttendees(1).getUserId());
        assertEquals(Meeting.Attendee.Status.INVITING, now.getAttendees(1).getStatus());
    }
}
