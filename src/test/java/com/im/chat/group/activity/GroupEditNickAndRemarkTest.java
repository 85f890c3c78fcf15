package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.SharedPreference;
import stubs.server.SignedInRule;

/**
 * Edit group info, my nickname and the group's remark: the nickname editor sets my nickname in the
 * group on the server (trimmed); the remark editor keeps the remark as a GROUP_REMARK preference of mine.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupEditNickAndRemarkTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void nicknameAndRemarkAreSaved() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", bob, rule.userId);
        int gid = Integer.parseInt(team.getId());

        GroupEditTextActivity nick = Robolectric.buildActivity(GroupEditTextActivity.class,
                GroupEditTextActivity.createTeamNickIntent(rule.home, gid, rule.userId)).setup().get();
        ((EditText) nick.findViewById(R.id.et)).setText(" Ali ");
        nick.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        SignedInRule.waitFor("the nickname screen to close", nick::isFinishing);
        assertEquals("Ali", GroupFixture.serverGroup(rule, gid).members.get(rule.userId).getNickname());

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
}
