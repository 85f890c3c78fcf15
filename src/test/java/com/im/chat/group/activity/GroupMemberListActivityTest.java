package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.constant.GroupMemberListOperates;
import com.im.chat.group.model.IMTeam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.Collections;

import stubs.server.SignedInRule;

/**
 * Manage members: the owner long-presses a member in the group's member list and removes them keeping
 * their messages (REMOVE_GROUP_MEMBERS); in the "block users" list, tapping a member and confirming blocks
 * them (BLOCK_GROUP_MEMBERS), which also puts them out of the group.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberListActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    private static View row(GroupMemberListActivity screen, String name) throws InterruptedException {
        RecyclerView list = ((com.im.common.view.MRefreshPullView) screen.findViewById(R.id.mr)).getRecyclerView();
        return GroupFixture.memberRow(list, name);
    }

    @Test
    public void ownerRemovesOneMemberAndBlocksAnother() throws Exception {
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
}
