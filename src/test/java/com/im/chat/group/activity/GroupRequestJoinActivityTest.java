package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.ui.GroupJoinByLinkDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.Group;
import im.PendingGroupMember;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Request to join: Join in the link's preview of a group that reviews new members opens the request
 * screen; the reason sent there waits on the server for the admins' approval.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupRequestJoinActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void reviewedGroupTakesARequestWithAReason() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        int gid = GroupFixture.addGroupOnServer(rule, "Hikers", Group.Type.SUPER, bob);
        GroupFixture.updateGroup(rule, gid, g -> g.setRestricted(true)
                .setVerification(Group.Verification.newBuilder().setMode(Group.Verification.Mode.ADMIN_REVIEW)));
        GroupJoinByLinkDialog.startFromSwitchUser(rule.home, GroupFixture.addInviteToken(rule, gid));
        SignedInRule.waitFor("the preview", () -> ShadowDialog.getLatestDialog() instanceof GroupJoinByLinkDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_join).performClick();

        Intent request = shadowOf(rule.home).getNextStartedActivity();
        assertNotNull(request);
        assertEquals(GroupRequestJoinActivity.class.getName(), request.getComponent().getClassName());
        GroupRequestJoinActivity screen = Robolectric.buildActivity(GroupRequestJoinActivity.class, request).setup().get();
        ((EditText) screen.findViewById(R.id.et)).setText("I hike too");
        screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

        SignedInRule.waitFor("the screen to close", screen::isFinishing);
        Store.GroupData g = GroupFixture.serverGroup(rule, gid);
        PendingGroupMember pending = g.pending.get(rule.userId);
        assertNotNull(pending);
        assertEquals("I hike too", pending.getDesc());
        assertEquals(PendingGroupMember.State.PENDING, pending.getState());
        assertTrue(!g.members.containsKey(rule.userId));
    }
}
