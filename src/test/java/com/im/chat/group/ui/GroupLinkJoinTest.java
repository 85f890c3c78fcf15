package com.im.chat.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.activity.GroupRequestJoinActivity;
import com.im.chat.group.util.TeamUtils;
import com.im.contact.GroupManager;
import im.Group;
import im.GroupInviteToken;
import im.PendingGroupMember;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * A group's invite link, three jobs in one signed-in session:
 * <ul>
 * <li>show the group QR: the owner's QR card shows the group's name and the link management entry; resetting the link
 * revokes the old token on the server and puts a new one in its place, and "copy link" copies the new link;</li>
 * <li>join through a link: the link's preview of someone else's group (as the app opens it for the current account),
 * then Join makes me a member on the server and in the app;</li>
 * <li>request to join: Join in the link's preview of a group that reviews new members opens the request screen; the
 * reason sent there waits on the server for the admins' approval.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class GroupLinkJoinTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    private static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void ownerResetsTheLinkThenJoinsAndAsksToJoinByLinks() throws Exception {
        // Show the group QR: reset and copy the link.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
            int gid = Integer.parseInt(team.getId());
            String old = GroupFixture.addInviteToken(rule, gid);
            GroupInviteToken token = GroupFixture.serverGroup(rule, gid).tokens.get(old);

            GroupInviteQrDialog qr = new GroupInviteQrDialog(rule.home, team, TeamUtils.buildInviteLink(rule.userId, old), token);
            qr.show();
            assertEquals("Hikers", ((TextView) qr.findViewById(com.zenlenix.R.id.tv_name)).getText().toString());
            assertEquals(View.VISIBLE, qr.findViewById(R.id.tv_manage_link).getVisibility());

            qr.findViewById(R.id.iv_reset).performClick();
            latestDialog().findViewById(R.id.btn_right).performClick();
            SignedInRule.waitFor("the old link revoked", () -> GroupFixture.serverGroup(rule, gid).tokens.get(old).getRevokedTime() > 0);
            String[] fresh = new String[1];
            SignedInRule.waitFor("a new link", () -> {
                for (GroupInviteToken t : GroupFixture.serverGroup(rule, gid).tokens.values()) if (t.getRevokedTime() == 0) fresh[0] = t.getToken();
                return fresh[0] != null;
            });
            assertNotEquals(old, fresh[0]);

            ClipboardManager clipboard = (ClipboardManager) rule.home.getSystemService(Context.CLIPBOARD_SERVICE);
            SignedInRule.waitFor("the dialog to take the new link", () -> {
                qr.findViewById(R.id.btn_copy_link).performClick();
                return clipboard.getPrimaryClip() != null && clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(fresh[0]);
            });
            assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().equals(TeamUtils.buildInviteLink(rule.userId, fresh[0])));
        }

        // Join through a link: preview, then Join.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            int gid = GroupFixture.addGroupOnServer(rule, "Hikers", Group.Type.SUPER, bob);
            Dialog before = ShadowDialog.getLatestDialog(); // the sections before left theirs
            GroupJoinByLinkDialog.startFromSwitchUser(rule.home, GroupFixture.addInviteToken(rule, gid));
            SignedInRule.waitFor("the preview", () -> ShadowDialog.getLatestDialog() instanceof GroupJoinByLinkDialog && ShadowDialog.getLatestDialog() != before);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Hikers", ((TextView) dialog.findViewById(R.id.tv_group_name)).getText().toString());
            assertEquals("1 member", ((TextView) dialog.findViewById(R.id.tv_member_count)).getText().toString());

            dialog.findViewById(R.id.tv_join).performClick();
            SignedInRule.waitFor("the membership on the server", () -> {
                synchronized (rule.server.store) {
                    return GroupFixture.serverGroup(rule, gid).members.containsKey(rule.userId);
                }
            });
            SignedInRule.waitFor("the group in the app", () -> GroupManager.getInstance().getGroupWithOption(rule.userId, gid, true) != null);
        }

        // Request to join a group that reviews new members.
        {
            while (shadowOf(rule.home).getNextStartedActivity() != null) ; // screens opened before
            int bob = GroupFixture.addUser(rule.server, "Bob");
            int gid = GroupFixture.addGroupOnServer(rule, "Hikers", Group.Type.SUPER, bob);
            GroupFixture.updateGroup(rule, gid, g -> g.setRestricted(true)
                    .setVerification(Group.Verification.newBuilder().setMode(Group.Verification.Mode.ADMIN_REVIEW)));
            Dialog before = ShadowDialog.getLatestDialog(); // the preview of the section before
            GroupJoinByLinkDialog.startFromSwitchUser(rule.home, GroupFixture.addInviteToken(rule, gid));
            SignedInRule.waitFor("the preview", () -> ShadowDialog.getLatestDialog() instanceof GroupJoinByLinkDialog && ShadowDialog.getLatestDialog() != before);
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
}
