package com.im.chat.call.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.im.R;
import com.im.chat.call.CallController;
import com.im.chat.call.CallFixture;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.ui.main.WaitingRoomFragment;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.chat.call.views.dialog.JoinMeetingDialog;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.group.GroupFixture;
import com.im.common.view.MainPopView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import im.Meeting;
import im.MeetingLink;
import stubs.server.SignedInRule;

/**
 * Meeting links, one job after another in one signed-in session, on a phone's screen, each control found by its
 * words (or an image's name) and tapped where it shows:
 * <ul>
 * <li>manage meeting links: the contacts tab's menu "Meeting" opens the meeting-links page, empty; "New meeting"
 * twice, each named in the create dialog, makes two links on the server (a 9-digit id with a password), listed;
 * renamed from its row, a link changes on the server; copied, the clipboard holds its id and password; swiped and
 * deleted, it is gone from the page and the server, and the other stays;</li>
 * <li>join a meeting: Bob's meeting link is running; its id typed on the meeting-links page, "Join" and its password
 * entered open the join dialog that previews Bob as attendee; joining (as a speaker, the role question's first
 * choice) puts this user in the meeting's waiting room on the server and, through the app's own path, opens the
 * waiting screen: it shows the meeting's name, the waiting line, the mic, camera and speaker and "Leave call", which
 * takes this user out of the waiting room on the server;</li>
 * <li>host a meeting: the waiting room of the host's running link meeting lists the two people waiting; "Allow" on
 * one invites them into the meeting on the server, "Decline" (swiped) on the other takes them out of the waiting
 * room there (Bob of this job is another user, "Bert").</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MeetingLinksTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void manageJoinAndHostLinkMeetings() throws Exception {
        // Job: create two links, rename, copy and delete one.
        CallLinkActivity page = openLinks(signedIn);
        View root = page.getWindow().getDecorView();
        RecyclerView list = page.findViewById(com.dorlalor.im.R.id.recycler_view);
        SignedInRule.waitFor("the empty list", () -> CallFixture.shown(root, page.getString(R.string.av_call_links_empty)) != null);

        save(CallFixture.shown(root, page.getString(R.string.av_call_new_meeting)), "Standup");
        SignedInRule.waitFor("the new link", () -> list.getChildCount() == 1);
        save(CallFixture.shown(root, page.getString(R.string.av_call_new_meeting)), "Weekly");
        SignedInRule.waitFor("the second link", () -> list.getChildCount() == 2);
        MeetingLink standup = null, weekly = null;
        synchronized (signedIn.server.store) {
            assertEquals(2, signedIn.server.store.meetingLinks.size());
            for (MeetingLink link : signedIn.server.store.meetingLinks.values()) {
                if (link.getName().equals("Standup")) standup = link;
                if (link.getName().equals("Weekly")) weekly = link;
            }
        }
        assertNotNull(standup);
        assertNotNull(weekly);
        assertTrue(standup.getId(), standup.getId().matches("\\d{9}"));
        assertNull("the empty view hidden", CallFixture.shown(root, page.getString(R.string.av_call_links_empty)));

        save(CallFixture.described(row(list, "Standup"), page.getString(R.string.av_call_meeting_rename)), "Daily");
        SignedInRule.waitFor("the new name", () -> rowOrNull(list, "Daily") != null);
        String renamed = standup.getId();
        synchronized (signedIn.server.store) {
            assertEquals("Daily", signedIn.server.store.meetingLinks.get(renamed).getName());
        }

        SignedInRule.tap(CallFixture.shown(row(list, "Weekly"), page.getString(R.string.copy)));
        String copied = ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertTrue(copied, copied.contains(weekly.getId()) && copied.contains(weekly.getPassword()) && copied.contains(weekly.getToken()));

        SignedInRule.tap(CallFixture.swipeOpen(list, row(list, "Daily"), page.getString(R.string.delete)));
        SignedInRule.waitFor("the link deleted", () -> rowOrNull(list, "Daily") == null && list.getChildCount() == 1);
        synchronized (signedIn.server.store) {
            assertEquals(1, signedIn.server.store.meetingLinks.size());
            assertTrue(signedIn.server.store.meetingLinks.containsKey(weekly.getId()));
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

        EditText search = (EditText) ChatFixture.onScreen(page.findViewById(R.id.edit_search));
        search.setText("123456789");
        assertEquals("123-456-789", search.getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View join = CallFixture.shown(root, page.getString(R.string.av_call_join));
        assertTrue(join.isEnabled());
        SignedInRule.tap(join);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.edit)).setText("246810");
        SignedInRule.tap(ChatFixture.withText(password.getWindow().getDecorView(), page.getString(R.string.ok)));

        SignedInRule.waitFor("the join dialog", () -> ShadowDialog.getLatestDialog() instanceof JoinMeetingDialog);
        Dialog preview = ShadowDialog.getLatestDialog();
        RecyclerView attendees = preview.findViewById(R.id.recycle_view);
        SignedInRule.waitFor("Bob previewed", () -> attendees.getAdapter().getItemCount() == 1);

        SignedInRule.tap(ChatFixture.withText(preview.getWindow().getDecorView(), page.getString(R.string.meeting_join)));
        SignedInRule.waitFor("the role question", () -> ShadowDialog.getLatestDialog() != preview);
        Dialog role = ShadowDialog.getLatestDialog();
        assertTrue(((CompoundButton) ChatFixture.withText(role.getWindow().getDecorView(), page.getString(R.string.meeting_speaker))).isChecked());
        SignedInRule.tap(ChatFixture.withText(role.getWindow().getDecorView(), page.getString(R.string.ok)));
        SignedInRule.waitFor("waiting on the server", () -> pending("123456789") == 1);
        assertEquals(signedIn.userId, signedIn.server.store.meetingLinks.get("123456789").getCurrentMeeting().getPendingAttendees(0).getUserId());
        Intent waiting = CallFixture.next(CallWaitingActivity.class);
        assertEquals("m-1", waiting.getStringExtra("extra_meeting_id"));
        CallWaitingActivity wait = Robolectric.buildActivity(CallWaitingActivity.class, waiting).setup().get();
        View waitRoot = wait.getWindow().getDecorView();
        SignedInRule.waitFor("the meeting's name", () -> CallFixture.shown(waitRoot, "Bob's room") != null);
        ChatFixture.onScreen(CallFixture.shown(waitRoot, wait.getString(R.string.av_call_speaker)));
        ChatFixture.onScreen(((View) wait.findViewById(R.id.tv_mic)));
        ChatFixture.onScreen(((View) wait.findViewById(R.id.tv_camera)));
        assertNull("nothing to answer", CallFixture.shown(waitRoot, wait.getString(R.string.av_call_answer)));
        SignedInRule.tap(CallFixture.shown(waitRoot, wait.getString(R.string.leave_call)));
        SignedInRule.waitFor("out of the waiting room on the server", () -> pending("123456789") == 0);
        SignedInRule.waitFor("the waiting screen closed", wait::isFinishing);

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

        ChatFixture.layOut(call);
        SignedInRule.tap(CallFixture.shown(rows.getChildAt(0), call.getString(R.string.common_allow)));
        SignedInRule.tap(CallFixture.swipeOpen(rows, rows.getChildAt(1), call.getString(R.string.av_call_pending_reject)));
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

    /** Taps the control that opens the create/rename dialog, types the name into it and taps "Ok". */
    private static void save(View opens, String name) {
        SignedInRule.tap(opens);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText(name);
        SignedInRule.tap(ChatFixture.withText(dialog.getWindow().getDecorView(), opens.getContext().getString(R.string.ok)));
    }

    /** The meeting-links page, as the contacts tab's menu "Meeting" opens it. */
    static CallLinkActivity openLinks(SignedInRule signedIn) throws InterruptedException {
        ViewPager pages = signedIn.home.findViewById(R.id.vp_main);
        signedIn.home.findViewById(R.id.nv_menu_contacts).performClick();
        SignedInRule.waitFor("the contacts page", () -> pages.getCurrentItem() == 1);
        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        SignedInRule.tap(ChatFixture.find(pages, MainPopView.class));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SignedInRule.tap(ChatFixture.withText(menu, signedIn.home.getString(R.string.main_pop_meeting)));
        Intent open = shadowOf(signedIn.home).getNextStartedActivity();
        assertEquals(CallLinkActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(CallLinkActivity.class, open).setup().get();
    }

    private static View row(RecyclerView list, String name) {
        View row = rowOrNull(list, name);
        if (row == null) throw new AssertionError("no link named " + name);
        return row;
    }

    private static View rowOrNull(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (CallFixture.shown(list.getChildAt(i), name) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** How many wait in the waiting room of this link's meeting on the server. */
    private int pending(String link) {
        synchronized (signedIn.server.store) {
            return signedIn.server.store.meetingLinks.get(link).getCurrentMeeting().getPendingAttendeesCount();
        }
    }
}
