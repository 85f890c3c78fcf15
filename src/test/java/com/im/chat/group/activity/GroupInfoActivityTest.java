package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * View a group's profile, leave it: the chat's title opens the profile with the group's name and member
 * count; a member leaves through it (LEAVE_GROUP), and the group's profile then opens as the reduced one of
 * a left group (GroupInfoLeftActivity) that still shows its name.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void memberViewsTheProfileLeavesAndSeesTheLeftProfile() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        int carol = GroupFixture.addUser(rule.server, "Carol");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", bob, rule.userId, carol);
        int gid = Integer.parseInt(team.getId());

        GroupInfoActivity.startWithDialog(rule.home, team.getId(), "G-" + gid, null, false);
        Intent opened = shadowOf(rule.home).getNextStartedActivity();
        GroupInfoActivity screen = Robolectric.buildActivity(GroupInfoActivity.class, opened).setup().get();
        SignedInRule.waitFor("the profile", () -> "Hikers".contentEquals(((TextView) screen.findViewById(R.id.tv_group_name)).getText()));
        assertTrue(((TextView) screen.findViewById(R.id.tv_member_count)).getText().toString().contains("3"));

        screen.findViewById(R.id.tv_leave_group).performClick();
        SignedInRule.waitFor("the screen to close", screen::isFinishing);
        assertFalse(GroupFixture.serverGroup(rule, gid).members.get(rule.userId) == null);
        assertTrue(GroupFixture.serverGroup(rule, gid).members.get(rule.userId).getDeleted());

        GroupInfoActivity again = Robolectric.buildActivity(GroupInfoActivity.class, opened).setup().get();
        SignedInRule.waitFor("the left group's profile", () -> shadowOf(again).peekNextStartedActivity() != null);
        Intent left = shadowOf(again).getNextStartedActivity();
        assertEquals(GroupInfoLeftActivity.class.getName(), left.getComponent().getClassName());
        GroupInfoLeftActivity leftScreen = Robolectric.buildActivity(GroupInfoLeftActivity.class, left).setup().get();
        assertEquals("Hikers", ((TextView) leftScreen.findViewById(R.id.tv_group_name)).getText().toString());
    }
}
