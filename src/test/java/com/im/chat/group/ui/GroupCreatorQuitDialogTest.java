package com.im.chat.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.activity.GroupInfoActivity;
import com.im.chat.group.activity.GroupMemberListActivity;
import com.im.chat.group.model.IMTeam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import stubs.server.SignedInRule;

/**
 * Leave: the owner who leaves from the group's profile is asked to transfer ownership first; the member
 * list in transfer mode hands the group to the picked member (GROUP_TRANSFER), after which leaving works.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCreatorQuitDialogTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    private GroupInfoActivity profile(int gid) throws InterruptedException {
        GroupInfoActivity screen = Robolectric.buildActivity(GroupInfoActivity.class, GroupInfoActivity.newIntent(rule.home, gid, "G-" + gid)).setup().get();
        SignedInRule.waitFor("the profile", () -> "Hikers".contentEquals(((TextView) screen.findViewById(R.id.tv_group_name)).getText()));
        return screen;
    }

    @Test
    public void ownerTransfersThenLeaves() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        int carol = GroupFixture.addUser(rule.server, "Carol");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob, carol);
        int gid = Integer.parseInt(team.getId());

        GroupInfoActivity screen = profile(gid);
        screen.findViewById(R.id.tv_leave_group).performClick();
        GroupFixture.latestDialog().findViewById(R.id.tv_transfer).performClick();
        Intent transfer = shadowOf(rule.home.getApplication()).getNextStartedActivity();
        assertEquals(GroupMemberListActivity.class.getName(), transfer.getComponent().getClassName());
        GroupMemberListActivity members = Robolectric.buildActivity(GroupMemberListActivity.class, transfer).setup().get();
        GroupFixture.memberRow(((com.im.common.view.MRefreshPullView) members.findViewById(R.id.mr)).getRecyclerView(), "Bob").performClick();
        GroupFixture.latestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("Bob owns the group", () -> GroupFixture.serverGroup(rule, gid).group.getOwnerUid() == bob);

        GroupInfoActivity again = profile(gid);
        SignedInRule.waitFor("the app knows the new owner", () -> String.valueOf(bob).equals(team.getCreator()));
        again.findViewById(R.id.tv_leave_group).performClick();
        SignedInRule.waitFor("the profile to close", again::isFinishing);
        assertTrue(GroupFixture.serverGroup(rule, gid).members.get(rule.userId).getDeleted());
    }
}
