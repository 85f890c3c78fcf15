package com.im.chat.group.ui;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.activity.GroupGroupManagementActivity;
import com.im.chat.group.model.IMTeam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.Group;
import stubs.server.SignedInRule;

/**
 * Convert to a super group: from the owner's group management screen, the convert dialog and its
 * second confirmation send UPGRADE_GROUP; server and app then hold a super group.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertToSuperGroupDialogTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    private static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void ownerConvertsAfterTwoConfirmations() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", Group.Type.SECURED, rule.userId, bob);
        int gid = Integer.parseInt(team.getId());
        GroupGroupManagementActivity screen = Robolectric.buildActivity(GroupGroupManagementActivity.class,
                GroupGroupManagementActivity.getStartIntent(rule.home, gid)).setup().get();

        screen.findViewById(R.id.tv_convert_to_super).performClick();
        latestDialog().findViewById(R.id.tv_convert).performClick();
        latestDialog().findViewById(R.id.btn_right).performClick();

        SignedInRule.waitFor("the upgrade on the server", () -> GroupFixture.serverGroup(rule, gid).group.getType() == Group.Type.SUPER);
        SignedInRule.waitFor("the upgrade in the app", () -> team.getGroupType() == Group.Type.SUPER_VALUE);
    }
}
