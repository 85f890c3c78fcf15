package com.im.chat.call.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.call.CallFixture;
import com.im.chat.call.NoCallEngineLibrary;
import com.im.chat.call.ui.main.CallActivity;
import com.im.chat.chatwindow.widgets.panels.briefinput.ui.more.MoreJumpUtil;
import com.im.chat.group.GroupFixture;
import im.Key;
import im.Meeting;
import im.Message;
import im.content.Content;
import im.content.MeetingInvite;
import im.notif.MeetingUpdatedNotif;
import im.notif.MessageCreatedNotif;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Group calls, two jobs in one signed-in session:
 * <ul>
 * <li>start a group call: "call" in a group chat opens the call-setup screen; its "Start" creates the group's
 * meeting on the server (CREATE_MEETING) with its meeting message in the group chat, and the call screen opens;</li>
 * <li>see a chat's active rooms: Bob's call runs in a group of his; the group's call page lists it, and its "Join"
 * (confirmed) opens the call screen, which joins the meeting on the server (JOIN_MEETING): this group member's
 * device is an active attendee beside Bob (here Bert, in his group "Crew", as Bob and "Team" are the first job's).</li>
 * </ul>
 * (The call engine is a stand-in without native code: NoCallEngineLibrary.)
 */
@RunWith(RobolectricTestRunner.class)
// Android 13: there the platform builds the ringtone over the media player that the test can feed.
@Config(sdk = 33, shadows = NoCallEngineLibrary.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class GroupCallTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void startAndJoinGroupCalls() throws Exception {
        // Job: starting in a group creates its meeting.
        CallFixture.phone();
        int bob = GroupFixture.addUser(signedIn.server, "Bob");
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Team", signedIn.userId, bob).getId());
        String dialog = "G-" + gid;
        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        Thread.sleep(510); // a call starts at most once per half second of wall-clock time
        MoreJumpUtil.startCallOrSend(signedIn.home, true, dialog, gid, "Team");
        CallCreateActivity setup = Robolectric.buildActivity(CallCreateActivity.class, CallFixture.next(CallCreateActivity.class)).setup().get();
        SignedInRule.idle();
        SignedInRule.tap(CallFixture.shown(setup.getWindow().getDecorView(), setup.getString(R.string.av_call_start)));

        Store store = signedIn.server.store;
        SignedInRule.waitFor("the group's meeting on the server", () -> {
            synchronized (store) {
                return !store.chats.get(dialog).messages.isEmpty();
            }
        });
        Message sent;
        synchronized (store) {
            sent = store.chats.get(dialog).messages.firstEntry().getValue();
        }
        assertEquals(Message.Type.MEETING, sent.getType());
        Meeting meeting = sent.getMeeting();
        assertFalse(meeting.getMeetingId().isEmpty());
        assertEquals(dialog, meeting.getDialogId());
        assertEquals(signedIn.userId, meeting.getAttendees(0).getUserId());
        CallFixture.next(CallActivity.class);

        // Job: join the group's running call (the phone is set up above).
        int bert = GroupFixture.addUser(signedIn.server, "Bert");
        ECKeyPair bertKey = Curve.generateKeyPair();
        synchronized (store) {
            store.account(bert).ikey = Key.newBuilder().setVer(1).setPk(ByteString.copyFrom(bertKey.getPublicKey().serialize())).build();
        }
        String crew = "G-" + GroupFixture.addGroup(signedIn, "Crew", bert, signedIn.userId).getId();

        // Bert's call in the group, as CREATE_MEETING leaves it: its meeting message with the key, Bert's device in it.
        byte[] invite = Content.newBuilder().setMeetingInvite(MeetingInvite.newBuilder().setKey(ByteString.copyFrom(new byte[32])).setNonce("0f1e2d3c4b5a"))
                .build().toByteArray();
        Message call;
        synchronized (store) {
            Store.Chat chat = store.chats.get(crew);
            int id = ++chat.lastId;
            call = Message.newBuilder().setDialogId(crew).setMessageId(id).setClientMessageId(bert + "_1_" + id + "_0").setSender(bert)
                    .setSenderDeviceId(1).setSenderIkeyVer(1).setContentFormatVer(5).setTimestamp(store.tick()).setType(Message.Type.MEETING)
                    .setContent(ByteString.copyFrom(invite)).setSignature(ByteString.copyFrom(Curve.calculateSignature(bertKey.getPrivateKey(), invite)))
                    .setMeeting(Meeting.newBuilder().setMeetingId("m-90").setDialogId(crew).setMessageId(id).setLastUpdated(store.tick())
                            .addAttendees(Meeting.Attendee.newBuilder().setUserId(bert).setUserNick("Bert").setStatus(Meeting.Attendee.Status.ACTIVE).setActiveDeviceId(1)))
                    .build();
            chat.messages.put(id, call);
            chat.updateTime = call.getTimestamp();
            store.meetings.put("m-90", call.getMeeting());
        }
        signedIn.server.push(signedIn.userId, -1, 62, MessageCreatedNotif.newBuilder().setMessage(call).build());
        signedIn.server.push(signedIn.userId, -1, 121, MeetingUpdatedNotif.newBuilder().setMeeting(call.getMeeting()).build());

        // The chat's call bar opens the group's call page.
        CallGroupActivity page = Robolectric.buildActivity(CallGroupActivity.class,
                new Intent(signedIn.home, CallGroupActivity.class).putExtra("extra_dialog_id", crew)).setup().get();
        RecyclerView rooms = page.findViewById(com.dorlalor.im.R.id.recycler_view);
        SignedInRule.waitFor("Bert's call listed", () -> rooms.getAdapter().getItemCount() == 1);
        signedIn.settle();
        layOut(page.getWindow().getDecorView());
        Dialog before = ShadowDialog.getLatestDialog();
        SignedInRule.tap(CallFixture.shown(rooms.getChildAt(0), page.getString(R.string.av_call_join)));
        Dialog question = question("the join question", before);
        question.findViewById(R.id.btn_right).performClick();
        // Then the role question: as a speaker.
        question("the role question", question).findViewById(R.id.btn_right).performClick();

        Intent callScreen = CallFixture.next(CallActivity.class);
        assertEquals("m-90", callScreen.getStringExtra("extra_meeting_id"));
        Robolectric.buildActivity(CallActivity.class, callScreen).setup();
        SignedInRule.waitFor("this device in the meeting", () -> {
            Meeting.Attendee me = CallFixture.attendee(signedIn, "m-90");
            return me != null && me.getStatus() == Meeting.Attendee.Status.ACTIVE && me.getActiveDeviceId() > 0;
        });
        assertEquals(2, store.meetings.get("m-90").getAttendeesCount());
    }

    /** Waits for a question (a dialog with buttons) shown after the given dialog; returns it. */
    private static Dialog question(String what, Dialog before) throws InterruptedException {
        SignedInRule.waitFor(what, () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != before && latest != null && latest.isShowing() && latest.findViewById(R.id.btn_right) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
