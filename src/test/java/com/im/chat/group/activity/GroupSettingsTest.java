package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;
import com.im.contact.GroupManager;
import im.Group;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import stubs.server.SignedInRule;

/**
 * The owner's group settings, three jobs in one signed-in session:
 * <ul>
 * <li>edit group info, bio: the owner opens the edit screen from the group's profile (its photo, name and bio rows
 * labelled), writes the bio in the bio editor; the server's group carries it, and the edit screen shows it and hands
 * it back to the profile;</li>
 * <li>set how people join: the owner taps the shown "Verification required" and "Join by answering a question", asks
 * joiners a question with an answer and taps "Save"; the group on the server and the app's
 * copy become restricted with that question and the trimmed answer; opened to anyone later, the screen still shows
 * the saved answer and closes on back without asking to discard;</li>
 * <li>choose who sees join/leave messages: the rows are all, admins, none for joining and for leaving; the owner picks
 * "admins" for joins and "none" for leaves, and the server's group and the app's copy carry both.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerSetsBioJoinQuestionAndJoinLeaveMessages() throws Exception {
        // Edit group info: the bio.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
            int gid = Integer.parseInt(team.getId());
            GroupInfoActivity profile = Robolectric.buildActivity(GroupInfoActivity.class,
                    GroupInfoActivity.newIntent(rule.home, gid, "G-" + gid)).setup().get();
            SignedInRule.waitFor("the profile", () -> "Hikers".contentEquals(((TextView) profile.findViewById(R.id.tv_group_name)).getText()));

            profile.findViewById(R.id.tv_edit_info).performClick();
            Intent edit = shadowOf(profile).getNextStartedActivity();
            assertEquals(GroupInfoSettingActivity.class.getName(), edit.getComponent().getClassName());
            GroupInfoSettingActivity screen = Robolectric.buildActivity(GroupInfoSettingActivity.class, edit).setup().get();
            SignedInRule.idle();
            assertEquals(Arrays.asList("Set profile photo", "Name", "Bio"),
                    GroupManagementActionsTest.shownLabels(screen, R.id.vg_photo, R.id.vg_group_name, R.id.vg_bio));

            View bio = screen.findViewById(R.id.vg_bio);
            ((ScrollView) bio.getParent().getParent()).scrollTo(0, bio.getTop()); // as a user scrolls down to it
            SignedInRule.tap(bio);
            ShadowActivity.IntentForResult bioRequest = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(GroupBriefEditActivity.class.getName(), bioRequest.intent.getComponent().getClassName());
            GroupBriefEditActivity bioEditor = Robolectric.buildActivity(GroupBriefEditActivity.class, bioRequest.intent).setup().get();
            ((EditText) bioEditor.findViewById(R.id.et)).setText(" Walks every Sunday ");
            bioEditor.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

            SignedInRule.waitFor("the bio editor to close", bioEditor::isFinishing);
            assertEquals("Walks every Sunday", GroupFixture.serverGroup(rule, gid).group.getBio().toStringUtf8());
            shadowOf(screen).receiveResult(bioRequest.intent, Activity.RESULT_OK, shadowOf(bioEditor).getResultIntent());
            assertEquals("Walks every Sunday", ((TextView) screen.findViewById(R.id.tv_bio)).getText().toString());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertEquals("Walks every Sunday", shadowOf(screen).getResultIntent().getStringExtra(GroupInfoSettingActivity.RESULT_BIO_DATA));
        }

        // Set how people join: a question to answer.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
            int gid = Integer.parseInt(team.getId());
            GroupJoinGroupSettingActivity screen = Robolectric.buildActivity(GroupJoinGroupSettingActivity.class,
                    GroupJoinGroupSettingActivity.createIntent(rule.home, gid)).setup().get();

            View page = screen.getWindow().getDecorView();
            ChatFixture.tapText(page, screen.getString(R.string.group_join_verification));
            ChatFixture.tapText(page, screen.getString(R.string.group_join_answer));
            ChatFixture.layOut(page);
            ((EditText) ChatFixture.onScreen(screen.findViewById(R.id.et_answer_question))).setText("Top peak?");
            ((EditText) ChatFixture.onScreen(screen.findViewById(R.id.et_answer))).setText(" Everest ");
            ChatFixture.tapText(page, screen.getString(R.string.common_save));

            SignedInRule.waitFor("the screen to close", screen::isFinishing);
            Group g = GroupFixture.serverGroup(rule, gid).group;
            assertTrue(g.getRestricted());
            assertEquals(Group.Verification.Mode.ANSWER_QUESTION, g.getVerification().getMode());
            assertEquals("Top peak?", g.getVerification().getQuestion());
            assertEquals("Everest", g.getVerification().getAnswer());
            assertTrue(team.isRestricted());
            assertEquals("Top peak?", team.getVerification().getQuestion());

            // Opened to anyone (the restrict switch keeps the verification): the screen shows the saved answer,
            // and back without a change closes it.
            team.setRestricted(false);
            GroupJoinGroupSettingActivity again = Robolectric.buildActivity(GroupJoinGroupSettingActivity.class,
                    GroupJoinGroupSettingActivity.createIntent(rule.home, gid)).setup().get();
            assertEquals("Everest", ((EditText) again.findViewById(R.id.et_answer)).getText().toString());
            again.onBackPressed();
            assertTrue(again.isFinishing());
        }

        // Choose who sees join/leave messages.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
            int gid = Integer.parseInt(team.getId());
            GroupSystemMsgNotificationActivity screen = Robolectric.buildActivity(GroupSystemMsgNotificationActivity.class,
                    GroupSystemMsgNotificationActivity.createIntent(rule.home, gid)).setup().get();
            ViewGroup joined = screen.findViewById(R.id.vg_joined);
            ViewGroup left = screen.findViewById(R.id.vg_left);
            assertEquals(3, joined.getChildCount());

            joined.getChildAt(1).performClick();
            SignedInRule.waitFor("joins shown to admins",
                    () -> GroupFixture.serverGroup(rule, gid).group.getVisibleRangeForMembersJoin() == Group.UserRange.ADMIN);
            left.getChildAt(2).performClick();
            SignedInRule.waitFor("leaves shown to nobody",
                    () -> GroupFixture.serverGroup(rule, gid).group.getVisibleRangeForMembersLeft() == Group.UserRange.NONE);
            SignedInRule.waitFor("the app's copy", () -> {
                IMTeam now = GroupManager.getInstance().getGroupWithOption(rule.userId, gid, true);
                return now.getVisibleRangeForMemberJoin() == Group.UserRange.ADMIN.getNumber()
                        && now.getVisibleRangeForMemberLeft() == Group.UserRange.NONE.getNumber();
            });
        }
    }
}
