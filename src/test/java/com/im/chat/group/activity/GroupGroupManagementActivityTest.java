package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.SignedInRule;

/**
 * Run the group, leave, dismiss or delete: the owner's group management screen shows its rows' labels;
 * there, dismissing the group and deleting its chat sends DISMISS_GROUP and closes the screen with the
 * "dismiss" result.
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

    /** The words that these rows show, each row on the screen with a size. */
    static List<String> shownLabels(Activity screen, int... rows) {
        List<String> labels = new ArrayList<>();
        for (int id : rows) {
            View row = screen.findViewById(id);
            assertTrue(screen.getResources().getResourceEntryName(id) + " is not on the screen", row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
            labels.add(((TextView) (row instanceof TextView ? row : ((ViewGroup) row).getChildAt(0))).getText().toString());
        }
        return labels;
    }

    @Test
    public void ownerDismissesTheGroupAndDeletesTheChat() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
        int gid = Integer.parseInt(team.getId());
        GroupGroupManagementActivity screen = open(gid);
        SignedInRule.idle();
        assertEquals(Arrays.asList("Blocked users", "Administrator", "Transfer ownership", "Dismiss group", "Recent actions",
                "Member privileges", "Pending members", "Message limits", "Dismiss automatically"), shownLabels(screen, R.id.vg_blocked_users,
                R.id.vg_set_admin, R.id.vg_transfer_ownership, R.id.tv_dismiss_group, R.id.vg_recent_actions, R.id.vg_member_privileges,
                R.id.vg_pengding_users, R.id.vg_msg_limit, R.id.vg_auto_dismiss));

        View dismiss = screen.findViewById(R.id.tv_dismiss_group);
        ((ScrollView) dismiss.getParent().getParent()).scrollTo(0, dismiss.getTop()); // as a user scrolls down to it
        SignedInRule.tap(dismiss);
        latestDialog().findViewById(R.id.tv_dismiss_delete_dialog).performClick();

        SignedInRule.waitFor("the screen to close", screen::isFinishing);
        assertTrue(GroupFixture.serverGroup(rule, gid).group.getDeleted());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("dismiss", false));
    }
}
