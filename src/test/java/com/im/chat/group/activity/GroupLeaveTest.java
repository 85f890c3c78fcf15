package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;
import com.im.chat.message.pinMsg.PinMsgManager;
import com.im.chat.recent.ConversationRouter;
import com.im.contact.GroupManager;
import im.group.LeaveGroupReq;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.server.SignedInRule;

/**
 * Leave a group, three jobs in one signed-in session:
 * <ul>
 * <li>view a group's profile, leave it: the chat's title opens the profile with the group's name and member count; a
 * member leaves through it (LEAVE_GROUP), and the group's profile then opens as the reduced one of a left group
 * (GroupInfoLeftActivity) that still shows its name;</li>
 * <li>the owner who taps "Leave group" on the group's profile (opened from its chat's title) is offered to transfer
 * ownership first; the shown "Transfer ownership and leave" opens the member list in transfer mode, which hands the
 * group to the picked member (GROUP_TRANSFER), after which leaving works;</li>
 * <li>delete the chat only on this device: the left group's profile shows how many messages of its chat are pinned
 * and offers "clear records"; the delete dialog there
 * has no "for everyone" (I am no longer a member), and "just me" removes the group's chat from this device and closes
 * the profile.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GroupLeaveTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    private GroupInfoActivity profile(int gid) throws InterruptedException {
        GroupInfoActivity screen = Robolectric.buildActivity(GroupInfoActivity.class, GroupInfoActivity.newIntent(rule.home, gid, "G-" + gid)).setup().get();
        SignedInRule.waitFor("the profile", () -> "Hikers".contentEquals(((TextView) screen.findViewById(R.id.tv_group_name)).getText()));
        return screen;
    }

    @Test
    public void memberLeavesOwnerTransfersAndLeavesLeftChatIsDeleted() throws Exception {
        // A member views the profile, leaves and sees the left group's profile.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            int carol = GroupFixture.addUser(rule.server, "Carol");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", bob, rule.userId, carol);
            int gid = Integer.parseInt(team.getId());

            GroupInfoActivity.startWithDialog(rule.home, team.getId(), "G-" + gid, null, false);
            Intent opened = shadowOf(rule.home).getNextStartedActivity();
            GroupInfoActivity screen = Robolectric.buildActivity(GroupInfoActivity.class, opened).setup().get();
            SignedInRule.waitFor("the profile", () -> "Hikers".contentEquals(((TextView) screen.findViewById(R.id.tv_group_name)).getText()));
            assertTrue(((TextView) screen.findViewById(R.id.tv_member_count)).getText().toString().contains("3"));

            screen.findViewById(R.id.tv_leave_group).performClick();
            SignedInRule.waitFor("the screen to close", screen::isFinishing);
            assertFalse(GroupFixture.serverGroup(rule, gid).members.get(rule.userId) == null);
            assertTrue(GroupFixture.serverGroup(rule, gid).members.get(rule.userId).getDeleted());

            GroupInfoActivity again = Robolectric.buildActivity(GroupInfoActivity.class, opened).setup().get();
            SignedInRule.waitFor("the left group's profile", () -> shadowOf(again).peekNextStartedActivity() != null);
            Intent left = shadowOf(again).getNextStartedActivity();
            assertEquals(GroupInfoLeftActivity.class.getName(), left.getComponent().getClassName());
            GroupInfoLeftActivity leftScreen = Robolectric.buildActivity(GroupInfoLeftActivity.class, left).setup().get();
            assertEquals("Hikers", ((TextView) leftScreen.findViewById(R.id.tv_group_name)).getText().toString());
        }

        // The owner transfers the group, then leaves.
        {
            while (shadowOf(rule.home.getApplication()).getNextStartedActivity() != null) ; // screens opened before
            int bob = GroupFixture.addUser(rule.server, "Bob");
            int carol = GroupFixture.addUser(rule.server, "Carol");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob, carol);
            int gid = Integer.parseInt(team.getId());
            GroupInfoActivity screen = GroupFixture.openProfile(rule, gid, "Hikers");

            ChatFixture.tapText(screen.getWindow().getDecorView(), screen.getString(R.string.group_leave));
            ChatFixture.tapText(GroupFixture.latestDialog().getWindow().getDecorView(), screen.getString(R.string.group_transfer_and_leave));
            Intent transfer = shadowOf(rule.home.getApplication()).getNextStartedActivity();
            assertEquals(GroupMemberListActivity.class.getName(), transfer.getComponent().getClassName());
            GroupMemberListActivity members = Robolectric.buildActivity(GroupMemberListActivity.class, transfer).setup().get();
            GroupFixture.memberRow(((com.im.common.view.MRefreshPullView) members.findViewById(R.id.mr)).getRecyclerView(), "Bob").performClick();
            GroupFixture.latestDialog().findViewById(R.id.btn_right).performClick();
            SignedInRule.waitFor("Bob owns the group", () -> GroupFixture.serverGroup(rule, gid).group.getOwnerUid() == bob);

            GroupInfoActivity again = profile(gid);
            SignedInRule.waitFor("the app knows the new owner", () -> String.valueOf(bob).equals(team.getCreator()));
            again.findViewById(R.id.tv_leave_group).performClick();
            SignedInRule.waitFor("the profile to close", again::isFinishing);
            assertTrue(GroupFixture.serverGroup(rule, gid).members.get(rule.userId).getDeleted());
        }

        // The left group's chat is deleted on this device only.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", bob, rule.userId);
            int gid = Integer.parseInt(team.getId());
            String dialogId = "G-" + gid;
            // I leave from another device of mine; this one is told
            assertEquals(0, rule.server.request(rule.userId, 2, 84, LeaveGroupReq.newBuilder().addGroupIds(gid).build()));
            SignedInRule.waitFor("the group left", () -> GroupManager.getInstance().getGroupWithOption(rule.userId, gid, true).getLeftTime() > 0);
            assertNotNull(ConversationRouter.getInstance(rule.userId).getConversation(dialogId, false));

            PinMsgManager.getInstance(rule.userId).addPin(dialogId, 7);
            GroupInfoLeftActivity screen = Robolectric.buildActivity(GroupInfoLeftActivity.class,
                    GroupInfoLeftActivity.newIntent(rule.home, gid, dialogId)).setup().get();
            TextView pinned = screen.findViewById(R.id.tv_pinned_message_count);
            SignedInRule.waitFor("the pinned count", () -> "1".contentEquals(pinned.getText()));
            ChatFixture.tapText(screen.getWindow().getDecorView(), screen.getString(R.string.contact_clear_chat_history));
            Dialog dialog = GroupFixture.latestDialog();
            assertEquals(View.GONE, dialog.findViewById(R.id.tv_delete_all).getVisibility());
            ChatFixture.tapText(dialog.getWindow().getDecorView(), screen.getString(R.string.media_delete_for_mine));

            SignedInRule.waitFor("the profile to close", screen::isFinishing);
            assertNull(ConversationRouter.getInstance(rule.userId).getConversation(dialogId, false));
        }
    }
}
