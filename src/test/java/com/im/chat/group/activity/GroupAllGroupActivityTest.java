package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.contact.ContactFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import stubs.server.SignedInRule;

/** Browse my groups: the contacts tab's "Groups" opens the all-groups screen, which opens on the groups I created (not those I only joined). */
@RunWith(RobolectricTestRunner.class)
public class GroupAllGroupActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void listsMyGroups() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
        GroupFixture.addGroup(rule, "Climbers", bob, rule.userId);

        // The contacts tab's "Groups" row opens the list.
        View tab = ContactFixture.openContactsTab(rule).getRootView();
        tab.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tab.layout(0, 0, 1080, 1920);
        View groups = tab.findViewById(R.id.groupList);
        assertTrue(groups.isShown() && groups.getHeight() > 0);
        while (shadowOf(rule.home).getNextStartedActivity() != null) ; // screens opened before
        groups.performClick();
        Intent intent = shadowOf(rule.home).getNextStartedActivity();
        assertNotNull(intent);
        GroupAllGroupActivity screen = Robolectric.buildActivity(GroupAllGroupActivity.class, intent).setup().get();
        Set<String> names = new HashSet<>();
        SignedInRule.waitFor("the groups listed", () -> {
            names.clear();
            for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
                RecyclerView list = f.getView() == null ? null : f.getView().findViewById(R.id.rv);
                if (list == null) continue;
                list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
                list.layout(0, 0, 1000, 3000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView name = list.getChildAt(i).findViewById(com.zenlenix.R.id.tv_name);
                    if (name != null) names.add(name.getText().toString());
                }
            }
            return !names.isEmpty();
        });
        assertEquals(Collections.singleton("Hikers"), names);
    }
}
