package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import stubs.server.SignedInRule;

/**
 * Run the group, what members may do: from the owner's group management screen, the member
 * privileges screen with "send media" off changes the group's permissions on the server; sending
 * messages stays allowed.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberPrivilegesActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerStopsMembersSendingMedia() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
        int gid = Integer.parseInt(team.getId());

        GroupGroupManagementActivity management = Robolectric.buildActivity(GroupGroupManagementActivity.class,
                GroupGroupManagementActivity.getStartIntent(rule.home, gid)).setup().get();
        management.findViewById(R.id.vg_member_privileges).performClick();
        Intent started = shadowOf(management).getNextStartedActivity();
        assertEquals(GroupMemberPrivilegesActivity.class.getName(), started.getComponent().getClassName());
        GroupMemberPrivilegesActivity screen = Robolectric.buildActivity(GroupMemberPrivilegesActivity.class, started).setup().get();
        MNewUISwitchButton media = screen.findViewById(R.id.st_send_media);
        assertTrue(media.isChecked());
        media.setChecked(false, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

        SignedInRule.waitFor("the screen to close", screen::isFinishing);
        int bits = GroupFixture.serverGroup(rule, gid).group.getGlobalPermissions();
        assertFalse(GroupPermissionUtils.canSendMedia(bits));
        assertTrue(GroupPermissionUtils.canSendMessage(bits));
    }
}
