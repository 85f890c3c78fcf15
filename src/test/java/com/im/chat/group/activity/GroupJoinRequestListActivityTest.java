package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.model.IMTeam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.GroupMember;
import im.PendingGroupMember;
import im.notif.PendingMemberUpdatedNotif;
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
        rule.server.push(rule.userId, -1, 88, PendingMemberUpdatedNotif.newBuilder().addPendingMembers(request).build());
        SignedInRule.waitFor("the request in the app", () ->
                !GroupPermissionManager.getInstance().obtainPendingMembers(rule.userId, gid, PendingGroupMember.Type.JOIN_BY_TOKEN).isEmpty());

        GroupJoinRequestListActivity screen = Robolectric.buildActivity(GroupJoinRequestListActivity.class,
                GroupJoinRequestListActivity.getStartIntent(rule.home, gid)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        row.itemView.findViewById(R.id.tv_review).performClick();

        SignedInRule.waitFor("the new member on the server", () -> {
            synchronized (rule.server.store) {
                GroupMember m = GroupFixture.serverGroup(rule, gid).members.get(bob);
                return m != null && !m.getDeleted();
            }
        });
        assertEquals(PendingGroupMember.State.ACCEPTED, GroupFixture.serverGroup(rule, gid).pending.get(bob).getState());
    }
}
