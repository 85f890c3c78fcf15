package com.im.chat.call.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.call.CallFixture;
import com.im.chat.call.NoCallEngineLibrary;
import com.im.chat.call.ui.main.CallActivity;
import com.im.chat.group.GroupFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;

import im.Key;
import im.Meeting;
import im.Message;
import im.content.Content;
import im.content.MeetingInvite;
import im.notif.MeetingUpdatedNotif;
import im.notif.MessageCreatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Start a group call or meeting, see a chat's active rooms: Bob's call runs in a group of his; the
 * group's call page lists it, and joining it (confirmed) opens the call screen, which joins the meeting
 * on the server (JOIN_MEETING): this group member's device is an active attendee beside Bob. (The
 * call engine is a stand-in without native code: NoCallEngineLibrary.)
 */
@RunWith(RobolectricTestRunner.class)
// Android 13: there the platform builds the ringtone over the media player that the test can feed.
@Config(sdk = 33, shadows = NoCallEngineLibrary.class)
public class CallGroupActivityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void joinTheGroupsRunningCall() throws Exception {
        CallFixture.phone();
        int bob = GroupFixture.addUser(signedIn.server, "Bob");
        ECKeyPair bobKey = Curve.generateKeyPair();
        Store store = signedIn.server.store;
        synchronized (store) {
            store.account(bob).ikey = Key.newBuilder().setVer(1).setPk(ByteString.copyFrom(bobKey.getPublicKey().serialize())).build();
        }
        String dialog = "G-" + GroupFixture.addGroup(signedIn, "Team", bob, signedIn.userId).getId();

        // Bob's call in the group, as CREATE_MEETING leaves it: its meeting message with the key, Bob's device in it.
        byte[] invite = Content.newBuilder().setMeetingInvite(MeetingInvite.newBuilder().setKey(ByteString.copyFrom(new byte[32])).setNonce("0f1e2d3c4b5a"))
                .build().toByteArray();
        Message call;
        synchronized (store) {
            Store.Chat chat = store.chats.get(dialog);
            int id = ++chat.lastId;
            call = Message.newBuilder().setDialogId(dialog).setMessageId(id).setClientMessageId(bob + "_1_" + id + "_0").setSender(bob)
                    .setSenderDeviceId(1).setSenderIkeyVer(1).setContentFormatVer(5).setTimestamp(store.tick()).setType(Message.Type.MEETING)
                    .setContent(ByteString.copyFrom(invite)).setSignature(ByteString.copyFrom(Curve.calculateSignature(bobKey.getPrivateKey(), invite)))
                    .setMeeting(Meeting.newBuilder().setMeetingId("m-90").setDialogId(dialog).setMessageId(id).setLastUpdated(store.tick())
                            .addAttendees(Meeting.Attendee.newBuilder().setUserId(bob).setUserNick("Bob").setStatus(Meeting.Attendee.Status.ACTIVE).setActiveDeviceId(1)))
                    .build();
            chat.messages.put(id, call);
            chat.updateTime = call.getTimestamp();
            store.meetings.put("m-90", call.getMeeting());
        }
        signedIn.server.push(signedIn.userId, -1, 62, MessageCreatedNotif.newBuilder().setMessage(call).build());
        signedIn.server.push(signedIn.userId, -1, 121, MeetingUpdatedNotif.newBuilder().setMeeting(call.getMeeting()).build());

        // The chat's call bar opens the group's call page.
        CallGroupActivity page = Robolectric.buildActivity(CallGroupActivity.class,
                new Intent(signedIn.home, CallGroupActivity.class).putExtra("extra_dialog_id", dialog)).setup().get();
        RecyclerView rooms = page.findViewById(com.dorlalor.im.R.id.recycler_view);
        SignedInRule.waitFor("Bob's call listed", () -> rooms.getAdapter().getItemCount() == 1);
        signedIn.settle();
        layOut(page.getWindow().getDecorView());
        Dialog before = ShadowDialog.getLatestDialog();
        rooms.getChildAt(0).findViewById(R.id.tv_join).performClick();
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
