/*
 * Each test keeps a group for the account ME through GroupFixture, makes sure the push handler
 * singleton exists, and then feeds one push packet straight into TcpNotifier under that account.
 * Results are read by polling with waitFor, which runs the main looper between checks so that work
 * posted there gets to run. The checks look at the kept group or at an EventBus subscription. Each
 * test keeps its group under its own id derived from GID.
 */
package com.im.chat.group.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.im.chat.group.GroupFixture;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.common.network.tcp.TcpNotifier;
import com.im.common.pbManageCenter.Packet;
import com.zenlenix.utils.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import im.Group;
import im.GroupMember;
import im.notif.GroupMemberRoleUpdatedNotif;
import im.notif.GroupMemberUpdatedNotif;
import im.notif.GroupUpdatedNotif;

/**
 * Keep group data current: role pushes (GROUP_MEMBER_ROLE_UPDATED), as the TCP link hands them
 * on, change the members of the kept group: a new admin, and a transfer that makes another member
 * the owner; stale entries are left out. A group push (GROUP_UPDATED) that turns on "all members
 * are admins" is kept in the group. A member push that removes others tells the open screens who left.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPushHandlerTest {
    private static final long ME = 5151L;
    private static final int GID = 31;

    /**
     * Builds a member of group GID whose role is stored as the numeric value of the given
     * TeamMemberType, the same form the assertions compare against.
     */
    private static IMTeamMember member(long uid, TeamMemberType type) {
        IMTeamMember m = new IMTeamMember();
        m.setUid(uid);
        m.setTid(GID);
        m.setMemberType(type.getValue());
        return m;
    }

    /**
     * The command number goes both into the notifier key, after the TCP_NTF_RS_ prefix, and into
     * the packet's short command, so the two always agree.
     */
    private static void push(int cmd, GroupMemberRoleUpdatedNotif notif) {
        TcpNotifier.notifyNtf(ME, "TCP_NTF_RS_" + cmd, new Packet((short) cmd, notif));
    }

    /**
     * Polls for up to ten seconds. Each pass first runs whatever is queued on the main looper,
     * then tests the condition, and sleeps 20 ms before the next pass. If time runs out it fails
     * with the given description instead of hanging.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    @Test
    public void rolePushesMakeAnAdminAndMoveOwnership() throws Exception {
        IMTeam team = new IMTeam();
        team.setId(String.valueOf(GID));
        team.setCreator("1");
        // The member update time of 1000 is the mark for the first push. ME's entry stamped 2000
        // is newer and applies, while member 2's entry stamped 500 is older and must be dropped.
        team.setMemberUpdateTime(1000L);
        team.setMembers(new ConcurrentHashMap<>());
        team.getMembers().put(1L, member(1, TeamMemberType.Owner));
        team.getMembers().put(ME, member(ME, TeamMemberType.Normal));
        team.getMembers().put(2L, member(2, TeamMemberType.Normal));
        IMTeam kept = GroupFixture.keepGroup(ME, team);
        // Called only for its effect: the handler must exist before the first push arrives.
        GroupPushHandler.getInstance();

        // I become an admin; an entry older than the kept member list is ignored.
        push(86, GroupMemberRoleUpdatedNotif.newBuilder().setGroupId(GID)
                .addGroupMembers(GroupMember.newBuilder().setUserId((int) ME).setType(GroupMember.Type.ADMIN).setUpdateTime(2000L))
                .addGroupMembers(GroupMember.newBuilder().setUserId(2).setType(GroupMember.Type.ADMIN).setUpdateTime(500L)).build());
        // A push role of ADMIN is expected to show up as TeamMemberType.Manager in the kept
        // member.
        waitFor("my new role", () -> kept.getMembers().get(ME).getMemberType() == TeamMemberType.Manager.getValue());
        assertEquals(TeamMemberType.Normal.getValue(), kept.getMembers().get(2L).getMemberType());
        assertTrue(GroupPermissionManager.getInstance().isCreatorOrManagerInGroup(ME, GID));

        // The owner hands the group to member 2.
        push(86, GroupMemberRoleUpdatedNotif.newBuilder().setGroupId(GID)
                .addGroupMembers(GroupMember.newBuilder().setUserId(2).setType(GroupMember.Type.OWNER).setUpdateTime(3000L))
                .addGroupMembers(GroupMember.newBuilder().setUserId(1).setType(GroupMember.Type.ADMIN).setUpdateTime(3000L)).build());
        // The transfer is observed through the creator field, which holds the owner's uid as a
        // string. The entries of this push carry 3000, later than any earlier time in this test.
        waitFor("the new owner", () -> "2".equals(kept.getCreator()));
        assertEquals(TeamMemberType.Owner.getValue(), kept.getMembers().get(2L).getMemberType());
        // The old owner, uid 1, is not dropped from the group but stays on as a manager.
        assertEquals(TeamMemberType.Manager.getValue(), kept.getMembers().get(1L).getMemberType());
    }

    @Test
    public void aGroupPushThatMakesAllMembersAdminsIsKept() throws Exception {
        IMTeam team = new IMTeam();
        team.setId(String.valueOf(GID + 1));
        team.setName("Hikers");
        team.setCreator("1");
        team.setMembers(new ConcurrentHashMap<>());
        team.getMembers().put(ME, member(ME, TeamMemberType.Normal));
        IMTeam kept = GroupFixture.keepGroup(ME, team);
        GroupPushHandler.getInstance();

        // The owner turns on "all members are admins"; nothing else of the group changes.
        TcpNotifier.notifyNtf(ME, "TCP_NTF_RS_81", new Packet((short) 81, GroupUpdatedNotif.newBuilder()
                .setGroup(Group.newBuilder().setGroupId(GID + 1).setName("Hikers").setOwnerUid(1).setAllIsAdmin(true)).build()));
        // The push repeats the kept name and owner, so isAllIsAdmin is the one field the wait can
        // see change.
        waitFor("all members admins in the kept group", kept::isAllIsAdmin);
    }

    @Test
    public void aMemberRemovedPushTellsWhoLeft() throws Exception {
        IMTeam team = new IMTeam();
        team.setId(String.valueOf(GID + 2));
        team.setMembers(new ConcurrentHashMap<>());
        team.getMembers().put(ME, member(ME, TeamMemberType.Normal));
        GroupFixture.keepGroup(ME, team);
        GroupPushHandler.getInstance();
        // Holds the payload across threads, since the EventBus callback may run on a thread other
        // than the test's.
        AtomicReference<GroupPushBean> left = new AtomicReference<>();
        // The subscription is made before the push is sent, so the event cannot fire unobserved.
        EventBus.getInstance().subscribe("GROUP-PUSH-OTHER-LEAVED", "aMemberRemovedPushTellsWhoLeft", true, new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                left.set((GroupPushBean) event.payload);
            }

            @Override
            public void onObserverException(String msg) {
            }
        });

        TcpNotifier.notifyNtf(ME, "TCP_NTF_RS_82", new Packet((short) 82, GroupMemberUpdatedNotif.newBuilder().setGroupId(GID + 2)
                .setType(GroupMemberUpdatedNotif.Type.MEMBER_REMOVED).addTargetUids(2).addTargetUids(3).build()));
        waitFor("the members who left", () -> left.get() != null);
        assertEquals(Long.valueOf(GID + 2), left.get().getGroupId());
        // The int uids in the push are expected back as Long values, in the same order.
        assertEquals(Arrays.asList(2L, 3L), left.get().getTargetUserIds());
    }
}
