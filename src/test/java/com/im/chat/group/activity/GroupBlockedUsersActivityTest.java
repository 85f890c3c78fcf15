package com.im.chat.group.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import stubs.server.SignedInRule;

/**
 * Manage blocked members: the owner's list of the group's blocked users (LIST_BLOCKED_GROUP_MEMBERS) shows
 * them; tapping one and confirming "unblock" lifts the block on the server (UNBLOCK_GROUP_MEMBERS).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupBlockedUsersActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerUnblocksABlockedUser() throws Exception {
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
}
