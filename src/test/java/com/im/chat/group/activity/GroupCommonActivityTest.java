/*
 * Sets up Bob as a contact, Carol as a plain user, and three groups: Hikers with me and Bob,
 * Climbers with Bob, me and Carol, and Runners with me and Carol. The common-groups screen is
 * opened for Bob through the intent the home activity recorded. The test waits until two rows are
 * laid out, then requires them to be Hikers and Climbers and the toolbar's right image button to
 * be gone. names lays the list out on a 1080×1920 area so its rows are bound, then reads each
 * row's name label.
 */
package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.GroupFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.SignedInRule;

/**
 * See groups in common: the screen opened for a contact lists the groups that both are in
 * (LIST_COMMON_GROUPS), and no other group of mine.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCommonActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    private static List<String> names(RecyclerView list) {
        // Measuring and laying out the list makes its adapter bind rows; without this pass
        // getChildCount stays 0 under Robolectric.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(com.zenlenix.R.id.tv_name);
            // Children with no name label are skipped rather than failing the read.
            if (label != null) names.add(label.getText().toString());
        }
        return names;
    }

    @Test
    public void listsTheGroupsSharedWithAContact() throws Exception {
        int bob = GroupFixture.addContact(rule, "Bob");
        int carol = GroupFixture.addUser(rule.server, "Carol");
        GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
        GroupFixture.addGroup(rule, "Climbers", bob, rule.userId, carol);
        GroupFixture.addGroup(rule, "Runners", rule.userId, carol);

        // start only asks the home activity to launch the screen; the launch intent is taken from
        // the home activity's shadow and used to build the screen.
        GroupCommonActivity.start(rule.home, String.valueOf(bob));
        Intent opened = shadowOf(rule.home).getNextStartedActivity();
        GroupCommonActivity screen = Robolectric.buildActivity(GroupCommonActivity.class, opened).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_groups);
        // The wait ends once two rows show; the check below then names which two, so Runners
        // showing instead of either shared group fails.
        SignedInRule.waitFor("two groups", () -> names(list).size() == 2);
        List<String> names = names(list);
        assertTrue(names.toString(), names.contains("Hikers") && names.contains("Climbers"));
        assertEquals(View.GONE, screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_imageview).getVisibility());
    }
}
