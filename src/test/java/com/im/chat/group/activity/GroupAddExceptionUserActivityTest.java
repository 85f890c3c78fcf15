package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.GroupPermissionUtils;
import com.im.common.widget.MNewUISwitchButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import im.GroupMemberPermission;
import stubs.server.SignedInRule;

/**
 * Manage members, add an exception: the exception screen of a member (as the member list opens it)
 * starts from the group's permissions; with "send messages" off, Done gives that member their own
 * permissions without it, for good (UPDATE_MEMBER_PERMISSION).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAddExceptionUserActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void memberLosesSendingForGood() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
        int gid = Integer.parseInt(team.getId());

        GroupAddExceptionUserActivity screen = Robolectric.buildActivity(GroupAddExceptionUserActivity.class,
                GroupAddExceptionUserActivity.createIntent(rule.home, gid, null, null, bob, "Bob")).setup().get();
        MNewUISwitchButton send = screen.findViewById(R.id.st_send_message);
        // the group lets members send (bit 0)
        assertTrue(send.isChecked());
        send.setChecked(false, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

        SignedInRule.waitFor("Bob's exception on the server", () -> GroupFixture.serverGroup(rule, gid).permissions.containsKey(bob));
        GroupMemberPermission exception = GroupFixture.serverGroup(rule, gid).permissions.get(bob);
        assertFalse(GroupPermissionUtils.canSendMessage(exception.getPermissions()));
        assertEquals(0, exception.getUntil());
        assertFalse(exception.getDeleted());
        SignedInRule.waitFor("the screen to close", screen::isFinishing);
    }
}
