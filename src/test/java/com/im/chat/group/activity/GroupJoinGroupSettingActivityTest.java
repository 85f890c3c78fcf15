package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.Group;
import stubs.server.SignedInRule;

/**
 * Set how people join: the owner asks joiners a question with an answer; the group on the server
 * and the app's copy become restricted with that question and the trimmed answer.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJoinGroupSettingActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerSetsAQuestionToAnswer() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
        int gid = Integer.parseInt(team.getId());

        GroupJoinGroupSettingActivity screen = Robolectric.buildActivity(GroupJoinGroupSettingActivity.class,
                GroupJoinGroupSettingActivity.createIntent(rule.home, gid)).setup().get();
        screen.findViewById(R.id.vg_verification_required).performClick();
        screen.findViewById(R.id.tv_answer_tip).performClick();
        ((EditText) screen.findViewById(R.id.et_answer_question)).setText("Top peak?");
        ((EditText) screen.findViewById(R.id.et_answer)).setText(" Everest ");
        screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

        SignedInRule.waitFor("the screen to close", screen::isFinishing);
        Group g = GroupFixture.serverGroup(rule, gid).group;
        assertTrue(g.getRestricted());
        assertEquals(Group.Verification.Mode.ANSWER_QUESTION, g.getVerification().getMode());
        assertEquals("Top peak?", g.getVerification().getQuestion());
        assertEquals("Everest", g.getVerification().getAnswer());
        assertTrue(team.isRestricted());
        assertEquals("Top peak?", team.getVerification().getQuestion());
    }
}
