package com.im.chat.group.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.contact.GroupManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.Group;
import stubs.server.SignedInRule;

/**
 * Join through a link: the link's preview of someone else's group (as the app opens it for the
 * current account), then Join makes me a member on the server and in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJoinByLinkDialogTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void previewThenJoinMakesMeAMember() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        int gid = GroupFixture.addGroupOnServer(rule, "Hikers", Group.Type.SUPER, bob);
        GroupJoinByLinkDialog.startFromSwitchUser(rule.home, GroupFixture.addInviteToken(rule, gid));
        SignedInRule.waitFor("the preview", () -> ShadowDialog.getLatestDialog() instanceof GroupJoinByLinkDialog);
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
}
