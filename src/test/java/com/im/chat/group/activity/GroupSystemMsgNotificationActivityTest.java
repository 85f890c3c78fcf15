package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;
import com.im.contact.GroupManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.Group;
import stubs.server.SignedInRule;

/**
 * Choose who sees join/leave messages: the rows are all, admins, none for joining and for leaving; the
 * owner picks "admins" for joins and "none" for leaves, and the server's group and the app's copy carry both.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSystemMsgNotificationActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerLimitsJoinAndLeaveMessages() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
        int gid = Integer.parseInt(team.getId());

        GroupSystemMsgNotificationActivity screen = Robolectric.buildActivity(GroupSystemMsgNotificationActivity.class,
                GroupSystemMsgNotificationActivity.createIntent(rule.home, gid)).setup().get();
        ViewGroup joined = screen.findViewById(R.id.vg_joined);
        ViewGroup left = screen.findViewById(R.id.vg_left);
        assertEquals(3, joined.getChildCount());
        joined.getChildAt(1).performClick();
        SignedInRule.waitFor("joins shown to admins",
                () -> GroupFixture.serverGroup(rule, gid).group.getVisibleRangeForMembersJoin() == Group.UserRange.ADMIN);
        left.getChildAt(2).performClick();
        SignedInRule.waitFor("leaves shown to nobody",
                () -> GroupFixture.serverGroup(rule, gid).group.getVisibleRangeForMembersLeft() == Group.UserRange.NONE);

        SignedInRule.waitFor("the app's copy", () -> {
            IMTeam now = GroupManager.getInstance().getGroupWithOption(rule.userId, gid, true);
            return now.getVisibleRangeForMemberJoin() == Group.UserRange.ADMIN.getNumber()
                    && now.getVisibleRangeForMemberLeft() == Group.UserRange.NONE.getNumber();
        });
    }
}
