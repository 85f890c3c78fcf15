package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import stubs.server.SignedInRule;

/**
 * Edit group info: the owner opens the edit screen from the group's profile (its photo, name and bio
 * rows labelled), writes the bio in the bio editor; the server's group carries it, and the edit screen
 * shows it and hands it back to the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoSettingActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerWritesTheBio() throws Exception {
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
                GroupGroupManagementActivityTest.shownLabels(screen, R.id.vg_photo, R.id.vg_group_name, R.id.vg_bio));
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
}
