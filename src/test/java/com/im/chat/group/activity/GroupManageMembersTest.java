package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.constant.GroupMemberListOperates;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.GroupPermissionUtils;
import com.im.common.widget.MNewUISwitchButton;
import com.im.setting.SettingsPagesTest;
import im.GroupMemberPermission;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.SignedInRule;

/**
 * Manage members, three jobs in one signed-in session:
 * <ul>
 * <li>remove and block: the owner long-presses a member in the group's member list and removes them keeping their
 * messages (REMOVE_GROUP_MEMBERS); in the "block users" list, tapping a member and confirming blocks them
 * (BLOCK_GROUP_MEMBERS), which also puts them out of the group;</li>
 * <li>manage blocked members: the owner's list of the group's blocked users (LIST_BLOCKED_GROUP_MEMBERS) shows them;
 * tapping one and confirming "unblock" lifts the block on the server (UNBLOCK_GROUP_MEMBERS);</li>
 * <li>add an exception: the exception screen of a member (as the member list opens it) starts from the group's
 * permissions; with "send messages" off, Done gives that member their own permissions without it, for good
 * (UPDATE_MEMBER_PERMISSION).</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class GroupManageMembersTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    private static View row(GroupMemberListActivity screen, String name) throws InterruptedException {
        RecyclerView list = ((com.im.common.view.MRefreshPullView) screen.findViewById(R.id.mr)).getRecyclerView();
        return GroupFixture.memberRow(list, name);
    }

    @Test
    public void ownerRemovesBlocksUnblocksAndRestrictsMembers() throws Exception {
        // Remove one member, block another.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            int carol = GroupFixture.addUser(rule.server, "Carol");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob, carol);
            int gid = Integer.parseInt(team.getId());

            GroupMemberListActivity members = Robolectric.buildActivity(GroupMemberListActivity.class,
                    GroupMemberListActivity.createOperateIntent(rule.home, team.getId(), GroupMemberListOperates.NORMAL,
                            Collections.<Integer>emptyList())).setup().get();
            row(members, "Bob").performLongClick();
            GroupFixture.latestDialog().findViewById(R.id.tv_remove_member).performClick();
            GroupFixture.latestDialog().findViewById(R.id.kickout_keep_dialog).performClick();
            SignedInRule.waitFor("Bob removed", () -> GroupFixture.serverGroup(rule, gid).members.get(bob).getDeleted());

            GroupMemberListActivity block = Robolectric.buildActivity(GroupMemberListActivity.class,
                    GroupMemberListActivity.createOperateIntent(rule.home, team.getId(), GroupMemberListOperates.BLOCK_USERS,
                            Collections.<Integer>emptyList())).setup().get();
            row(block, "Carol").performClick();
            GroupFixture.latestDialog().findViewById(R.id.btn_right).performClick();
            SignedInRule.waitFor("Carol blocked", () -> GroupFixture.serverGroup(rule, gid).blocked.containsKey(carol));
            assertTrue(GroupFixture.serverGroup(rule, gid).members.get(carol).getDeleted());
            assertEquals(rule.userId, (int) GroupFixture.serverGroup(rule, gid).blocked.get(carol));
        }

        // Unblock a blocked user.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            int carol = GroupFixture.addUser(rule.server, "Carol");
            int dave = GroupFixture.addUser(rule.server, "Dave");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
            int gid = Integer.parseInt(team.getId());
            synchronized (rule.server.store) {
                GroupFixture.serverGroup(rule, gid).blocked.put(carol, rule.userId);
                GroupFixture.serverGroup(rule, gid).blocked.put(dave, rule.userId);
            }

            GroupBlockedUsersActivity screen = Robolectric.buildActivity(GroupBlockedUsersActivity.class,
                    GroupBlockedUsersActivity.getStartIntent(rule.home, gid)).setup().get();
            RecyclerView list = screen.findViewById(R.id.rv);
            GroupFixture.memberRow(list, "Dave");
            GroupFixture.memberRow(list, "Carol").performClick();
            GroupFixture.latestDialog().findViewById(R.id.tv_unblock).performClick();
            GroupFixture.latestDialog().findViewById(R.id.btn_right).performClick();

            SignedInRule.waitFor("Carol unblocked", () -> !GroupFixture.serverGroup(rule, gid).blocked.containsKey(carol));
            assertTrue(GroupFixture.serverGroup(rule, gid).blocked.containsKey(dave));
            assertFalse(GroupFixture.serverGroup(rule, gid).members.containsKey(carol));
        }

        // Add an exception: a member loses sending for good.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
            int gid = Integer.parseInt(team.getId());
            GroupAddExceptionUserActivity screen = Robolectric.buildActivity(GroupAddExceptionUserActivity.class,
                    GroupAddExceptionUserActivity.createIntent(rule.home, gid, null, null, bob, "Bob")).setup().get();
            // the group lets members send (bit 0)
            assertTrue(((MNewUISwitchButton) SettingsPagesTest.switchIn(screen.getWindow().getDecorView(), "Send messages")).isChecked());
            SettingsPagesTest.toggle(screen, "Send messages");
            screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

            SignedInRule.waitFor("Bob's exception on the server", () -> GroupFixture.serverGroup(rule, gid).permissions.containsKey(bob));
            GroupMemberPermission exception = GroupFixture.serverGroup(rule, gid).permissions.get(bob);
            assertFalse(GroupPermissionUtils.canSendMessage(exception.getPermissions()));
            assertEquals(0, exception.getUntil());
            assertFalse(exception.getDeleted());
            SignedInRule.waitFor("the screen to close", screen::isFinishing);
        }
    }
}
