/*
 * Checks static rules in GroupPermissionUtils and GroupMemberUtils on members built by hand, with
 * no server or UI. ME is passed unchanged as the first argument of each permission call. The third
 * test treats permission sets as int bit masks: some bits grant a right when set, others withhold
 * one when set.
 */
package com.im.chat.group.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Set admins and their rights, manage members: who may remove or administer whom, and the per-admin
 * permission bits that UPDATE_MEMBER_PERMISSION carries.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPermissionRulesTest {
    /**
     * 500 is not the uid of any member built in these tests.
     */
    private static final long ME = 500L;

    /**
     * Every member is in group 7; inviter 0 marks the owner, who was invited by no one.
     */
    private static IMTeamMember member(long uid, TeamMemberType type, long inviter) {
        IMTeamMember m = new IMTeamMember();
        m.setUid(uid);
        m.setTid(7);
        m.setMemberType(type.getValue());
        m.setInviterId(inviter);
        return m;
    }

    @Test
    public void removalFollowsRankAndInviter() {
        // Uid 1 is the owner; 2 and 3 are admins invited by 1; 4 was invited by admin 2; 5 is a
        // plain member invited by 1; 6 was invited by plain member 5.
        IMTeamMember owner = member(1, TeamMemberType.Owner, 0);
        IMTeamMember admin = member(2, TeamMemberType.Manager, 1);
        IMTeamMember admin2 = member(3, TeamMemberType.Manager, 1);
        IMTeamMember invitedByAdmin = member(4, TeamMemberType.Normal, 2);
        IMTeamMember plain = member(5, TeamMemberType.Normal, 1);
        IMTeamMember invitedByPlain = member(6, TeamMemberType.Normal, 5);

        assertTrue(GroupPermissionUtils.canRemoveMemberOf(ME, owner, admin));
        assertTrue(GroupPermissionUtils.canRemoveMemberOf(ME, admin, invitedByAdmin));
        assertFalse("an admin never removes an admin", GroupPermissionUtils.canRemoveMemberOf(ME, admin, admin2));
        assertFalse("a member never removes the owner", GroupPermissionUtils.canRemoveMemberOf(ME, plain, owner));
        assertFalse(GroupPermissionUtils.canRemoveMemberOf(ME, admin, owner));
        assertTrue("the inviter removes whom they invited", GroupPermissionUtils.canRemoveMemberOf(ME, plain, invitedByPlain));
        // With no acting member, nothing may be removed.
        assertFalse(GroupPermissionUtils.canRemoveMemberOf(ME, null, plain));
    }

    @Test
    public void onlyTheOwnerAdministersAndTheAdminLimitHolds() {
        IMTeam team = new IMTeam();
        Map<Long, IMTeamMember> members = new HashMap<>();
        IMTeamMember owner = member(1, TeamMemberType.Owner, 0);
        IMTeamMember admin = member(2, TeamMemberType.Manager, 1);
        IMTeamMember plain = member(3, TeamMemberType.Normal, 1);
        IMTeamMember bot = member(4, TeamMemberType.Normal, 1);
        // User type 1 is what makes this member the bot in the assertion below.
        bot.setUserType(1);
        members.put(1L, owner);
        members.put(2L, admin);
        members.put(3L, plain);
        members.put(4L, bot);
        team.setMembers(members);

        assertTrue(GroupPermissionUtils.canAdminMemberIn(ME, team, owner, plain));
        assertFalse(GroupPermissionUtils.canAdminMemberIn(ME, team, admin, plain));
        assertFalse("a bot is never an admin", GroupPermissionUtils.canAdminMemberIn(ME, team, owner, bot));

        // An anonymous group blocks making admins, and partial anonymity allows it again.
        // Anonymity is then switched off while partial anonymity stays set.
        team.setAnonymous(true);
        assertFalse(GroupPermissionUtils.canAdminMemberIn(ME, team, owner, plain));
        team.setPartialAnonymous(true);
        assertTrue(GroupPermissionUtils.canAdminMemberIn(ME, team, owner, plain));
        team.setAnonymous(false);

        // 50 admins: no more members are promoted, the admins stay manageable.
        for (long uid = 100; uid < 149; uid++) members.put(uid, member(uid, TeamMemberType.Manager, 1));
        assertTrue(GroupMemberUtils.isManagerLimitReached(ME, team));
        assertFalse(GroupPermissionUtils.canAdminMemberIn(ME, team, owner, plain));
        assertTrue(GroupPermissionUtils.canAdminMemberIn(ME, team, owner, admin));
    }

    @Test
    public void permissionBitsGrantOrWithhold() {
        // Grant bits: set means allowed.
        int p = GroupPermissionUtils.applyAdd(true, GroupPermissionUtils.applyPin(true, 0));
        assertTrue(GroupPermissionUtils.hasAddPermission(p) && GroupPermissionUtils.hasPin(p));
        assertFalse(GroupPermissionUtils.hasAddPermission(GroupPermissionUtils.applyAdd(false, p)));
        assertTrue(GroupPermissionUtils.hasPin(GroupPermissionUtils.applyAdd(false, p)));

        // Withholding bits: set means forbidden.
        int noEdit = GroupPermissionUtils.applyEditOwnMsg(false, 0);
        assertEquals(GroupPermissionUtils.PERMISSION_EDIT_OWN_MSG, noEdit);
        assertFalse(GroupPermissionUtils.canEditOwnMsg(noEdit));
        assertTrue(GroupPermissionUtils.canDeleteOwnMsg(noEdit));

        // The media switch: all eight send types off, then on again.
        int none = GroupPermissionUtils.applyDefaults(false, GroupPermissionUtils.PERMISSION_MESSAGE);
        assertEquals(0, GroupPermissionUtils.countPermissions(none));
        assertFalse(GroupPermissionUtils.canSendMedia(none) || GroupPermissionUtils.canSendVoice(none));
        assertTrue(GroupPermissionUtils.canSendMessage(none));
        int all = GroupPermissionUtils.applyDefaults(true, none);
        assertEquals(8, GroupPermissionUtils.countPermissions(all));
        // Turning them back on restores exactly PERMISSION_MESSAGE, so those eight counted bits
        // make up that value; clearing poll leaves 7.
        assertEquals(GroupPermissionUtils.PERMISSION_MESSAGE, all);
        assertEquals(7, GroupPermissionUtils.countPermissions(GroupPermissionUtils.applyPoll(false, all)));
    }
}
