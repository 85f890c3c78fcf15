package com.im.chat.group.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.im.chat.group.GroupFixture;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.GroupPermissionUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.Group;
import im.GroupMemberPermission;
import im.notif.GroupMemberPermissionUpdatedNotif;
import im.notif.GroupUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Keep group data current: a member's rights follow the pushes of the owner's changes, the
 * group-wide switches (GROUP_UPDATED) and the member's own exception (GROUP_MEMBER_PERMISSION_UPDATED).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPushHandlerTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void memberRightsFollowTheOwnersPushedChanges() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", bob, rule.userId);
        int gid = Integer.parseInt(team.getId());
        GroupPermissionManager rights = GroupPermissionManager.getInstance();
        int me = rule.userId;

        // Bob lets members pin but not send.
        Group view;
        synchronized (rule.server.store) {
            Store.GroupData g = GroupFixture.serverGroup(rule, gid);
            g.group = g.group.toBuilder().setGlobalPermissions(GroupPermissionUtils.PERMISSION_PIN).setName("Quiet hikers")
                    .setUpdateTime(rule.server.store.tick()).build();
            view = g.group.toBuilder().setMemberCount(2).setMe(g.members.get(me)).build();
        }
        rule.server.push(me, -1, 81, GroupUpdatedNotif.newBuilder().setGroup(view).build());
        SignedInRule.waitFor("the pushed switches", () -> !rights.hasSendMsgPermissionInGroup(me, gid));
        assertTrue(rights.hasPinMsgPermissionInGroup(me, gid));
        assertFalse(rights.hasAddMemPermissionInGroup(me, gid));
        assertFalse(rights.hasSendMsgPermissionInGroupGlobal(me, gid));
        SignedInRule.waitFor("the pushed name", () -> "Quiet hikers".equals(team.getGroupName()));

        // An exception for me: I may send (for a day), whatever the group-wide switch says.
        GroupMemberPermission mine = GroupMemberPermission.newBuilder().setGroupId(gid).setUserId(me)
                .setPermissions(GroupPermissionUtils.PERMISSION_MESSAGE).setUpdateTime(System.currentTimeMillis())
                .setUntil(System.currentTimeMillis() + 86_400_000L).build();
        rule.server.push(me, -1, 85, GroupMemberPermissionUpdatedNotif.newBuilder().setPermission(mine).build());
        SignedInRule.waitFor("the pushed exception", () -> rights.hasSendMsgPermissionInGroup(me, gid));
        assertFalse(rights.hasPinMsgPermissionInGroup(me, gid));
        assertFalse(rights.hasSendMsgPermissionInGroupGlobal(me, gid));

        // An exception that ran out no longer counts.
        GroupMemberPermission expired = mine.toBuilder().setUpdateTime(System.currentTimeMillis() + 1).setUntil(1).build();
        rule.server.push(me, -1, 85, GroupMemberPermissionUpdatedNotif.newBuilder().setPermission(expired).build());
        SignedInRule.waitFor("the expired exception", () -> !rights.hasSendMsgPermissionInGroup(me, gid));
    }
}
