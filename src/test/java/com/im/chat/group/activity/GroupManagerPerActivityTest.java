package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.MemberItemModel;
import com.im.chat.group.util.GroupPermissionUtils;
import com.im.common.widget.MNewUISwitchButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import im.GroupMember;
import im.GroupMemberPermission;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Set admins and their rights: the owner makes a member an admin with the default rights but
 * without pinning; the server holds the member as admin with exactly those permission bits.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupManagerPerActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerMakesMemberAdminWithChosenRights() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
        int gid = Integer.parseInt(team.getId());

        GroupManagerPerActivity screen = Robolectric.buildActivity(GroupManagerPerActivity.class,
                GroupManagerPerActivity.newIntent(rule.home, new MemberItemModel(team.getMembers().get((long) bob)))).setup().get();
        MNewUISwitchButton pin = screen.findViewById(R.id.st_pin_msg);
        SignedInRule.idle();
        assertTrue(pin.isChecked());
        // The switch reports its change when its 200 ms move has run.
        pin.setChecked(false, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

        SignedInRule.waitFor("the admin on the server", () -> GroupFixture.serverGroup(rule, gid).members.get(bob).getType() == GroupMember.Type.ADMIN);
        Store.GroupData g = GroupFixture.serverGroup(rule, gid);
        GroupMemberPermission rights = g.permissions.get(bob);
        assertNotNull(rights);
        int bits = rights.getPermissions();
        assertTrue(GroupPermissionUtils.hasAddPermission(bits) && GroupPermissionUtils.hasInfoPermission(bits));
        assertTrue(GroupPermissionUtils.hasInviteLink(bits) && GroupPermissionUtils.hasFlag64(bits));
        assertFalse(GroupPermissionUtils.hasPin(bits));
        SignedInRule.waitFor("the screen to close", screen::isFinishing);
        assertEquals(2, team.getMembers().get((long) bob).getMemberType());
    }
}
