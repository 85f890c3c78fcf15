package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import im.PendingGroupMember;
import im.notif.PendingMemberUpdatedNotif;
import stubs.server.SignedInRule;

/**
 * Review join requests: the owner opens the pending users from the group management screen, picks
 * a request in edit mode and ignores it (HANDLE_PENDING_GROUP_MEMBERS); the asker stays outside.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPendingUsersActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerIgnoresAPickedRequest() throws Exception {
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

        GroupGroupManagementActivity management = Robolectric.buildActivity(GroupGroupManagementActivity.class,
                GroupGroupManagementActivity.getStartIntent(rule.home, gid)).setup().get();
        management.findViewById(R.id.vg_pengding_users).performClick();
        Intent started = shadowOf(management).getNextStartedActivity();
        assertEquals(GroupPendingUsersActivity.class.getName(), started.getComponent().getClassName());
        GroupPendingUsersActivity screen = Robolectric.buildActivity(GroupPendingUsersActivity.class, started).setup().get();
        rule.settle();
        screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        RecyclerView list = screen.findViewById(R.id.rv_join_requests);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        row.itemView.findViewById(R.id.vg_content).performClick();
        SignedInRule.idle();
        screen.findViewById(R.id.tv_edit_ignore).performClick();

        SignedInRule.waitFor("the request ignored on the server", () -> {
            synchronized (rule.server.store) {
                return GroupFixture.serverGroup(rule, gid).pending.get(bob).getState() == PendingGroupMember.State.IGNORED;
            }
        });
        assertTrue(GroupFixture.serverGroup(rule, gid).members.get(bob) == null);
    }
}
