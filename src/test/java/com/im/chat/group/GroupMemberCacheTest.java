/*
 * Each test builds a team in memory, with owner uid 1 and ME, and stores it through
 * GroupFixture.keepGroup without any server. It then asks the GroupPermissionManager singleton
 * about ME in the current GID. The first test pushes member exceptions with differing update times
 * and expiries. The second gives an admin its own bits and then makes ME the creator.
 */
package com.im.chat.group;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupPermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ConcurrentHashMap;

import im.GroupMemberPermission;

/**
 * Set admins and their rights, keep group data current: what a member and an admin may do in a
 * group, from the group-wide switches, the admin's own permission bits and a member's time-limited
 * exception, as the chat screens ask GroupPermissionManager.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberCacheTest {
    private static final long ME = 4242L;
    /**
     * Not final: each groupWhereIAm call raises it first, so every test uses a group id not used
     * before in the run.
     */
    private static int GID = 77;

    private static IMTeamMember member(long uid, TeamMemberType type) {
        IMTeamMember m = new IMTeamMember();
        m.setUid(uid);
        // Reads GID at call time, so groupWhereIAm must raise it before building members.
        m.setTid(GID);
        m.setMemberType(type.getValue());
        return m;
    }

    private IMTeam groupWhereIAm(TeamMemberType myType) {
        GID++;
        IMTeam team = new IMTeam();
        team.setId(String.valueOf(GID));
        team.setCreator("1");
        team.setMembers(new ConcurrentHashMap<>());
        team.getMembers().put(1L, member(1, TeamMemberType.Owner));
        team.getMembers().put(ME, member(ME, myType));
        // Group-wide switches allow sending and pinning but not adding members, which is why a
        // normal member gets the first two and not the third.
        team.setGlobalPermissions(GroupPermissionUtils.PERMISSION_MESSAGE | GroupPermissionUtils.PERMISSION_PIN);
        return GroupFixture.keepGroup(ME, team);
    }

    @Test
    public void memberFollowsGroupSwitchesAndAnUnexpiredException() {
        groupWhereIAm(TeamMemberType.Normal);
        GroupPermissionManager rights = GroupPermissionManager.getInstance();
        assertTrue(rights.hasSendMsgPermissionInGroup(ME, GID));
        assertTrue(rights.hasPinMsgPermissionInGroup(ME, GID));
        assertFalse(rights.hasAddMemPermissionInGroup(ME, GID));
        assertFalse(rights.isCreatorOrManagerInGroup(ME, GID));

        // An exception that takes sending away for a day.
        long now = System.currentTimeMillis();
        // Grants only PIN until a day from now, so sending is lost while pinning stays.
        rights.updateMemberPermission(ME, GroupMemberPermission.newBuilder().setGroupId(GID).setUserId((int) ME)
                .setPermissions(GroupPermissionUtils.PERMISSION_PIN).setUpdateTime(now).setUntil(now + 86_400_000L).build());
        assertFalse(rights.hasSendMsgPermissionInGroup(ME, GID));
        // The global check answers from the group switch alone and ignores the member's exception.
        assertTrue(rights.hasSendMsgPermissionInGroupGlobal(ME, GID));

        // An older push does not undo it; one that ran out no longer counts.
        rights.updateMemberPermission(ME, GroupMemberPermission.newBuilder().setGroupId(GID).setUserId((int) ME)
                .setPermissions(0).setUpdateTime(now - 1000).build());
        // Update time now−1000 is older than the stored exception's, so its 0 bits are dropped and
        // pinning still holds.
        assertFalse(rights.hasSendMsgPermissionInGroup(ME, GID));
        assertTrue(rights.hasPinMsgPermissionInGroup(ME, GID));
        // Newer, but its until lies in the past, so sending falls back to the group switch.
        rights.updateMemberPermission(ME, GroupMemberPermission.newBuilder().setGroupId(GID).setUserId((int) ME)
                .setPermissions(GroupPermissionUtils.PERMISSION_PIN).setUpdateTime(now + 1).setUntil(now - 1000).build());
        assertTrue(rights.hasSendMsgPermissionInGroup(ME, GID));
    }

    @Test
    public void adminHoldsOnlyTheRightsGivenAndOwnerAll() {
        IMTeam team = groupWhereIAm(TeamMemberType.Manager);
        GroupPermissionManager rights = GroupPermissionManager.getInstance();
        assertTrue(rights.isCreatorOrManagerInGroup(ME, GID));
        // An admin without an own entry holds every right.
        assertTrue(rights.hasAddMemPermissionInGroup(ME, GID) && rights.hasManageLinkPermissionInGroup(ME, GID));

        // Admin's own bits: add-members and change-info, built up from 0.
        int given = GroupPermissionUtils.applyInfo(true, GroupPermissionUtils.applyAdd(true, 0));
        rights.updateMemberPermissions(ME, GID, (int) ME, team.getGlobalPermissions(), given, 0L);
        assertTrue(rights.hasChangeInfoPermissionInGroup(ME, GID) && rights.hasAddMemPermissionInGroup(ME, GID));
        // Pin is allowed group-wide but missing from the admin's bits, so the admin's bits decide,
        // not the switches.
        assertFalse(rights.hasPinMsgPermissionInGroup(ME, GID));
        assertFalse(rights.hasManageLinkPermissionInGroup(ME, GID));
        assertTrue("admins always send", rights.hasSendMsgPermissionInGroup(ME, GID));

        // Changed on the returned team itself, with no push; the next assertion expects the
        // manager to see it.
        team.setCreator(String.valueOf(ME));
        assertTrue(rights.hasPinMsgPermissionInGroup(ME, GID) && rights.hasManageLinkPermissionInGroup(ME, GID));
    }
}
