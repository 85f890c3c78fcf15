package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.GroupMember;
import im.PendingGroupMember;
import stubs.server.SignedInRule;

/**
 * Review join requests: a request that reached the owner (PENDING_MEMBER_UPDATED) is listed on the
 * request screen; accepting it sends HANDLE_PENDING_GROUP_MEMBERS and the asker becomes a member.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJoinRequestListActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerAcceptsARequest() throws Exception {
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId);
        int gid = Integer.parseInt(team.getId());
        int bob = GroupFixture.addUser(rule.server, "Bob");
        PendingGroupMember request;
        synchronized (rule.server.store) {
            long now = rule.server.store.tick();
            request = PendingGroupMember.newBuilder().setGroupId(gid).setUserInfo(rule.server.store.user(bob))
                    .setType(PendingGroupMember.Type.JOIN_BY_TOKEN).setState(PendingGroupMember.State.PENDING)
                    .setDesc("I hike too").setCreateTime(now).setExpire(now + 86_400_000L).build();
            GroupFixture.serverGroup(rule, gid).pending.put(bob, request);
        }
        GroupFixture.reviewRequest(rule, gid, request);

        SignedInRule.waitFor("the new member on the server", () -> {
            synchronized (rule.server.store) {
                GroupMember m = GroupFixture.serverGroup(rule, gid).members.get(bob);
                return m != null && !m.getDeleted();
            }
        });
        assertEquals(PendingGroupMember.State.ACCEPTED, GroupFixture.serverGroup(rule, gid).pending.get(bob).getState());
    }
}
