package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import im.Group;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.SignedInRule;

/**
 * Run the group, on the owner's group management screen, three jobs in one signed-in session:
 * <ul>
 * <li>read the admin log: after the owner renamed the group and removed a member, the recent actions page (opened from
 * the group management screen) lists both changes, newest first, naming the new name and the removed member;</li>
 * <li>convert to a super group: the convert dialog and its second confirmation send UPGRADE_GROUP; server and app then
 * hold a super group;</li>
 * <li>leave, dismiss or delete: the screen shows its rows' labels; there, dismissing the group and deleting its chat
 * sends DISMISS_GROUP and closes the screen with the "dismiss" result.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class GroupManagementActionsTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerReadsTheLogConvertsAndDismisses() throws Exception {
        // Read the admin log.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            int carol = GroupFixture.addUser(rule.server, "Carol");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob, carol);
            int gid = Integer.parseInt(team.getId());
            ReqManager requests = ReqManager.getInstance(rule.userId);
            requests.updateGroup(gid, "Walkers", ignored());
            SignedInRule.waitFor("the new name", () -> GroupFixture.serverGroup(rule, gid).group.getName().equals("Walkers"));
            requests.removeGroupMembers(gid, Collections.singletonList(bob), false, ignored());
            SignedInRule.waitFor("Bob removed", () -> GroupFixture.serverGroup(rule, gid).members.get(bob).getDeleted());

            GroupGroupManagementActivity management = Robolectric.buildActivity(GroupGroupManagementActivity.class,
                    GroupGroupManagementActivity.getStartIntent(rule.home, gid)).setup().get();
            management.findViewById(R.id.vg_recent_actions).performClick();
            Intent started = shadowOf(management).getNextStartedActivity();
            assertEquals(GroupRecentActionsActivity.class.getName(), started.getComponent().getClassName());
            GroupRecentActionsActivity screen = Robolectric.buildActivity(GroupRecentActionsActivity.class, started).setup().get();
            RecyclerView list = screen.findViewById(R.id.rv);
            List<String> rows = new ArrayList<>();
            SignedInRule.waitFor("two rows naming Bob", () -> {
                rows.clear();
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                for (int i = 0; i < list.getChildCount(); i++) {
                    ViewGroup content = list.getChildAt(i).findViewById(R.id.vg_content);
                    StringBuilder text = new StringBuilder();
                    for (int j = 0; j < content.getChildCount(); j++) text.append(((TextView) content.getChildAt(j)).getText());
                    rows.add(text.toString());
                }
                return rows.size() == 2 && rows.get(0).contains("Bob");
            });
            assertEquals("Removed Bob", rows.get(0));
            assertEquals("Changed the group name to \"Walkers\"", rows.get(1));
        }

        // Convert to a super group after two confirmations.
        {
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

        // Dismiss the group and delete the chat (last: the group ends).
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
            int gid = Integer.parseInt(team.getId());
            GroupGroupManagementActivity screen = Robolectric.buildActivity(GroupGroupManagementActivity.class,
                    GroupGroupManagementActivity.getStartIntent(rule.home, gid)).setup().get();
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

    /** The answer is read from the server's store. */
    private static TcpReqObserver<Object> ignored() {
        return new TcpReqObserver<Object>(false) {
            @Override
            public Object parseFromPB(Packet pb) {
                return pb;
            }

            @Override
            public void onSuccess(Object result) {
            }
        };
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
}
