package com.im.chat.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.activity.GroupInfoLeftActivity;
import com.im.chat.group.model.IMTeam;
import com.im.chat.recent.ConversationRouter;
import com.im.contact.GroupManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.group.LeaveGroupReq;
import stubs.server.SignedInRule;

/**
 * Delete the chat only on this device: the left group's profile offers "clear records"; the delete
 * dialog there has no "for everyone" (I am no longer a member), and "just me" removes the group's
 * chat from this device and closes the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDeleteChatDialogTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void leftGroupsChatIsDeletedOnThisDevice() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", bob, rule.userId);
        int gid = Integer.parseInt(team.getId());
        String dialogId = "G-" + gid;
        // I leave from another device of mine; this one is told
        assertEquals(0, rule.server.request(rule.userId, 2, 84, LeaveGroupReq.newBuilder().addGroupIds(gid).build()));
        SignedInRule.waitFor("the group left", () -> GroupManager.getInstance().getGroupWithOption(rule.userId, gid, true).getLeftTime() > 0);

        assertNotNull(ConversationRouter.getInstance(rule.userId).getConversation(dialogId, false));
        GroupInfoLeftActivity screen = Robolectric.buildActivity(GroupInfoLeftActivity.class,
                GroupInfoLeftActivity.newIntent(rule.home, gid, dialogId)).setup().get();
        screen.findViewById(R.id.tv_clear_records).performClick();
        Dialog dialog = GroupFixture.latestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_delete_all).getVisibility());
        dialog.findViewById(R.id.tv_delete_just_me).performClick();

        SignedInRule.waitFor("the profile to close", screen::isFinishing);
        assertNull(ConversationRouter.getInstance(rule.userId).getConversation(dialogId, false));
    }
}
