package com.im.chat.call.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.im.R;
import com.im.chat.call.CallFixture;
import com.im.chat.call.NoCallEngineLibrary;
import com.im.chat.call.ui.main.CallActivity;
import com.im.chat.chatwindow.widgets.panels.briefinput.ui.more.MoreJumpUtil;
import com.im.chat.group.GroupFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import im.Meeting;
import im.Message;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Start a group call: "call" in a group chat opens the call-setup screen; starting there creates the
 * group's meeting on the server (CREATE_MEETING) with its meeting message in the group chat, and the
 * call screen opens. (The call engine is a stand-in without native code: NoCallEngineLibrary.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoCallEngineLibrary.class)
public class GroupCallStartTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void startingInAGroupCreatesItsMeeting() throws Exception {
        CallFixture.phone();
        int bob = GroupFixture.addUser(signedIn.server, "Bob");
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Team", signedIn.userId, bob).getId());
        String dialog = "G-" + gid;
        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        Thread.sleep(510); // a call starts at most once per half second of wall-clock time
        MoreJumpUtil.startCallOrSend(signedIn.home, true, dialog, gid, "Team");
        CallCreateActivity setup = Robolectric.buildActivity(CallCreateActivity.class, CallFixture.next(CallCreateActivity.class)).setup().get();
        SignedInRule.idle();
        setup.findViewById(R.id.tv_create).performClick();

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
    }
}
