package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import app.group.GroupMemberSelectCallback;
import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.model.MemberItemModel;
import com.im.chat.group.util.GroupPermissionUtils;
import com.im.common.widget.MNewUISwitchButton;
import com.im.contact.GroupManager;
import com.im.contact.model.IContact;
import com.im.setting.SettingsPagesTest;
import im.GroupMember;
import im.GroupMemberPermission;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * A group's members, three jobs in one signed-in session:
 * <ul>
 * <li>add members: the contacts picked in the chat's "add members" step become team members and are added through
 * GroupManager (ADD_GROUP_MEMBERS); the server's group and the app's copy hold them;</li>
 * <li>set admins and their rights: the owner makes a member an admin with the default rights but without pinning;
 * the server holds the member as admin with exactly those permission bits;</li>
 * <li>add members, from a group: the group's member picker, opened as the group call's "invite" opens it, lists the
 * members on the page; the one tapped is handed on when the choice is confirmed.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerAddsAMemberMakesAnAdminAndPicksAMember() throws Exception {
        // Add members: the owner adds a contact.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            int carol = GroupFixture.addContact(rule, "Carol");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
            int gid = Integer.parseInt(team.getId());

            List<IMTeamMember> added = GroupFixture.addMembers(rule, gid, carol);

            SignedInRule.waitFor("the members added", () -> !added.isEmpty());
            assertEquals(carol, added.get(0).getUid());
            assertFalse(GroupFixture.serverGroup(rule, gid).members.get(carol).getDeleted());
            SignedInRule.waitFor("Carol in the app's group", () -> {
                IMTeam now = GroupManager.getInstance().getGroupWithOption(rule.userId, gid, true);
                return now.getMembers().containsKey((long) carol);
            });
        }

        // Set admins and their rights: no pinning.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
            int gid = Integer.parseInt(team.getId());

            GroupManagerPerActivity screen = Robolectric.buildActivity(GroupManagerPerActivity.class,
                    GroupManagerPerActivity.newIntent(rule.home, new MemberItemModel(team.getMembers().get((long) bob)))).setup().get();
            SignedInRule.idle();
            assertTrue(((MNewUISwitchButton) SettingsPagesTest.switchIn(screen.getWindow().getDecorView(), "Pin messages")).isChecked());
            SettingsPagesTest.toggle(screen, "Pin messages");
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

        // Add members, from a group: the tapped member is handed on.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            int carol = GroupFixture.addUser(rule.server, "Carol");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob, carol);
            List<IContact> picked = new ArrayList<>();
            LocalBroadcastManager.getInstance(rule.home).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    picked.addAll((List<IContact>) intent.getSerializableExtra("extra_select_group_member"));
                }
            }, new IntentFilter("action.select.group_member"));

            Intent open = GroupSelectMemberActivity.createIntent(rule.home, Integer.parseInt(team.getId()), 1, "invite",
                    new GroupMemberSelectCallback(), new ArrayList<>(), true, true, true);
            GroupSelectMemberActivity picker = Robolectric.buildActivity(GroupSelectMemberActivity.class, open).setup().get();
            RecyclerView list = picker.findViewById(R.id.rv_members);
            View screen = picker.getWindow().getDecorView();
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            assertTrue(list.getHeight() > 0); // the list takes the page's room
            GroupFixture.memberRow(list, "Carol");
            GroupFixture.memberRow(list, "Bob").performClick();
            picker.getToolbar().findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

            SignedInRule.waitFor("the picked member", () -> !picked.isEmpty());
            assertEquals(1, picked.size());
            assertEquals(String.valueOf(bob), picked.get(0).getContactId());
        }
    }
}
