package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;

/**
 * Run the group, leave, dismiss or delete: from the owner's group management screen, dismissing the
 * group and deleting its chat sends DISMISS_GROUP and closes the screen with the "dismiss" result.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupGroupManagementActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    private GroupGroupManagementActivity open(int gid) {
        return Robolectric.buildActivity(GroupGroupManagementActivity.class,
                GroupGroupManagementActivity.getStartIntent(rule.home, gid)).setup().get();
    }

    private static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void ownerDismissesTheGroupAndDeletesTheChat() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
        int gid = Integer.parseInt(team.getId());
        GroupGroupManagementActivity screen = open(gid);

        screen.findViewById(R.id.tv_dismiss_group).performClick();
        latestDialog().findViewById(R.id.tv_dismiss_delete_dialog).performClick();

        SignedInRule.waitFor("the screen to close", screen::isFinishing);
        assertTrue(GroupFixture.serverGroup(rule, gid).group.getDeleted());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("dismiss", false));
    }
}
