package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;
import com.im.chat.recent.ChatListFixture;
import com.im.common.widget.MNewUISwitchButton;
import com.im.contact.GroupManager;
import im.SharedPreference;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.SignedInRule;

/**
 * Edit group info, three jobs in one signed-in session:
 * <ul>
 * <li>the owner renames the group; the server, the app's copy and the group's chat-list row carry the new name;</li>
 * <li>my nickname and the group's remark: the nickname editor sets my nickname in the group on the server (trimmed);
 * the remark editor keeps the remark as a GROUP_REMARK preference of mine;</li>
 * <li>pin: the group's edit screen pins the group's chat; the server keeps it among my pinned chats.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class GroupEditInfoTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void nameNicknameRemarkAndPinAreSaved() throws Exception {
        // The owner renames the group.
        {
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

        // My nickname and the group's remark.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", bob, rule.userId);
            int gid = Integer.parseInt(team.getId());

            GroupEditTextActivity nick = Robolectric.buildActivity(GroupEditTextActivity.class,
                    GroupEditTextActivity.createTeamNickIntent(rule.home, gid, rule.userId)).setup().get();
            ((EditText) nick.findViewById(R.id.et)).setText(" Ali ");
            nick.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
            SignedInRule.waitFor("the nickname screen to close", nick::isFinishing);
            assertEquals("Ali", GroupFixture.serverGroup(rule, gid).members.get(rule.userId).getNickname());
            // My nickname comes back when my member row is saved and read again.
            com.im.chat.group.model.IMTeamMember me = new com.im.chat.group.model.IMTeamMember();
            me.setTid(gid);
            me.setUid(rule.userId);
            me.setTeamNick("Ali");
            assertEquals("Ali", com.im.chat.group.util.TeamUtils.rowMemberToTeamMember(rule.userId, (int) rule.userId,
                    com.im.chat.group.util.TeamUtils.fillRowMember(me, rule.userId, null)).getTeamNick());

            GroupEditTextActivity remark = Robolectric.buildActivity(GroupEditTextActivity.class,
                    GroupEditTextActivity.createRemarkIntent(rule.home, gid)).setup().get();
            ((EditText) remark.findViewById(R.id.et)).setText("weekend trips");
            remark.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
            SignedInRule.waitFor("the remark screen to close", remark::isFinishing);
            SharedPreference kept = null;
            synchronized (rule.server.store) {
                for (SharedPreference p : rule.server.store.account(rule.userId).prefs.values()) {
                    if (p.getType() == SharedPreference.Type.GROUP_REMARK) kept = p;
                }
            }
            assertNotNull(kept);
            assertEquals(com.im.chat.group.util.TeamUtils.buildRemarkKey(gid), kept.getKey());
        }

        // Pin the group's chat.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
            int gid = Integer.parseInt(team.getId());
            GroupInfoSettingActivity screen = Robolectric.buildActivity(GroupInfoSettingActivity.class,
                    GroupInfoSettingActivity.createIntent(rule.home, gid, "G-" + gid, true)).setup().get();
            SignedInRule.idle();
            MNewUISwitchButton pin = screen.findViewById(R.id.st_pin);
            assertFalse(pin.isChecked());
            pin.setChecked(true, true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

            SignedInRule.waitFor("the pinned chat on the server", () -> {
                synchronized (rule.server.store) {
                    return rule.server.store.account(rule.userId).pinnedDialogs.contains("G-" + gid);
                }
            });
        }
    }
}
