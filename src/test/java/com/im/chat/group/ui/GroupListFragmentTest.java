package com.im.chat.group.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.activity.GroupAllGroupActivity;
import com.im.chat.group.model.IMTeam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Browse my groups, dismiss many: on "my groups", "edit" from the menu, two of my groups picked
 * and dismissed (keeping the chats) are dismissed on the server in one DISMISS_GROUP; the third stays.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupListFragmentTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void pickedGroupsAreDismissedTogether() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        IMTeam hikers = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
        IMTeam climbers = GroupFixture.addGroup(rule, "Climbers", rule.userId, bob);
        IMTeam runners = GroupFixture.addGroup(rule, "Runners", rule.userId, bob);

        GroupAllGroupActivity.start(rule.home);
        Intent intent = shadowOf(rule.home).getNextStartedActivity();
        GroupAllGroupActivity screen = Robolectric.buildActivity(GroupAllGroupActivity.class, intent).setup().get();
        View[] rows = new View[2];
        SignedInRule.waitFor("the groups listed", () -> (rows[0] = row(screen, "Hikers")) != null && (rows[1] = row(screen, "Climbers")) != null);

        screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_imageview).performClick();
        SignedInRule.idle();
        View edit = withText(GroupFixture.latestDialog().getWindow().getDecorView(), screen.getString(R.string.common_edit));
        assertNotNull(edit);
        while (!edit.hasOnClickListeners()) edit = (View) edit.getParent();
        edit.performClick();
        SignedInRule.idle();
        // the list is bound again in edit mode
        for (String name : new String[]{"Hikers", "Climbers"}) {
            SignedInRule.waitFor(name + " in edit mode", () -> (rows[0] = row(screen, name)) != null);
            rows[0].performClick();
            SignedInRule.idle();
        }
        screen.findViewById(R.id.tv_exit).performClick();
        GroupFixture.latestDialog().findViewById(R.id.tv_dismiss_only).performClick();

        SignedInRule.waitFor("both dismissed on the server", () -> GroupFixture.serverGroup(rule, Integer.parseInt(hikers.getId())).group.getDeleted()
                && GroupFixture.serverGroup(rule, Integer.parseInt(climbers.getId())).group.getDeleted());
        assertFalse(GroupFixture.serverGroup(rule, Integer.parseInt(runners.getId())).group.getDeleted());
        assertTrue(GroupFixture.serverGroup(rule, Integer.parseInt(runners.getId())).members.get(rule.userId) != null);
    }

    /** The laid-out row of the visible list whose name is this. */
    private static View row(GroupAllGroupActivity screen, String name) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            RecyclerView list = f.getView() == null || !f.isVisible() ? null : f.getView().findViewById(R.id.rv);
            if (list == null) continue;
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1000, 3000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(com.zenlenix.R.id.tv_name);
                if (label != null && name.contentEquals(label.getText())) return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
