package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.ChatListFixture;
import com.im.chat.group.model.IMTeam;
import com.im.contact.GroupManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/** Edit group info: the owner renames the group; the server, the app's copy and the group's chat-list row carry the new name. */
@RunWith(RobolectricTestRunner.class)
public class GroupEditTextActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerRenamesGroup() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
        int gid = Integer.parseInt(team.getId());

        GroupEditTextActivity screen = Robolectric.buildActivity(GroupEditTextActivity.class,
                GroupEditTextActivity.createGroupNameIntent(rule.home, gid)).setup().get();
        EditText name = screen.findViewById(R.id.et);
        assertEquals("Hikers", name.getText().toString());
        name.setText("  Climbers ");
        screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

        SignedInRule.waitFor("the screen to close", screen::isFinishing);
        assertEquals("Climbers", GroupFixture.serverGroup(rule, gid).group.getName());
        SignedInRule.waitFor("the new name in the app",
                () -> "Climbers".equals(GroupManager.getInstance().getGroupWithOption(rule.userId, gid, true).getGroupName()));
        ChatListFixture.waitForRow(rule, "Climbers"); // the group's chat in the chat list, under its new name
    }
}
