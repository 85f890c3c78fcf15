/*
 * Sets up a group of the signed-in user and one other member, turns on a 60-second send interval
 * on the stub server, and pushes a group update so the client learns of it. One text is then sent,
 * after which SlowSendManager must leave the allowed state for that group. A second text sent 710
 * ms later must bring up the slow-mode toast and stay in the input.
 */
package com.im.chat.chatwindow.widgets.panels.input.slowsend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.MessageTarget;
import com.im.contact.GroupManager;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import im.Group;
import im.notif.GroupUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Respect slow mode: in a group whose owner allows one message a minute, a member's first text is
 * sent (and counted); a second one right after is held back with the slow-mode tip and stays in the
 * input.
 */
@RunWith(RobolectricTestRunner.class)
public class SlowSendManagerTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void secondMessageWaitsForTheInterval() throws Exception {
        int bob = GroupFixture.addUser(signedIn.server, "Bob");
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Slow", bob, signedIn.userId).getId());
        GroupFixture.updateGroup(signedIn, gid, g -> g.setSendMessageInterval(60));
        Group view;
        // The store is shared with the stub server, so the group view is built under its lock,
        // adding the member count and the user's own membership.
        synchronized (signedIn.server.store) {
            Store.GroupData g = signedIn.server.store.groups.get(gid);
            view = g.group.toBuilder().setMemberCount(g.members.size()).setMe(g.members.get(signedIn.userId)).build();
        }
        signedIn.server.push(signedIn.userId, -1, 81, GroupUpdatedNotif.newBuilder().setGroup(view).build());
        // Waits until GroupManager reports the interval, so the chat opens with slow mode already
        // known.
        SignedInRule.waitFor("slow mode known", () ->
                GroupManager.getInstance().getGroupWithOption(signedIn.userId, gid, true).getSendMessageInterval() == 60);

        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(gid, true));
        SignedInRule.idle();
        InputPanelEditText input = home.findViewById(R.id.edit);
        input.setText("first");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();
        // An emptied input is taken as the sign that the first send went through.
        SignedInRule.waitFor("the first message sent", () -> input.getText().length() == 0);
        // The state must move off STATE_ALLOWED, showing that the sent message started the
        // interval; the dialog id is "G-" followed by the group id.
        SignedInRule.waitFor("the first message counted", () ->
                SlowSendManager.getInstance(signedIn.userId).getSlowModeState(gid, "G-" + gid) != SlowSendManager.STATE_ALLOWED);

        input.setText("second");
        // The send button takes one click per 700 ms of uptime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(710));
        // This is well inside the 60 seconds but past the button's debounce, so only slow mode can
        // hold the message back.
        home.findViewById(R.id.send_shadow).performClick();
        SignedInRule.idle();
        String tip = String.valueOf(ShadowToast.getTextOfLatestToast());
        assertEquals(home.getString(R.string.group_permissions_slowmode_tip_03), tip);
        assertEquals("second", input.getText().toString());
    }
}
