/*
 * Seeds the signed-in session with three groups, opens the group picker in multiple selection with
 * a listener, taps two rows, confirms, and checks that the listener received exactly those two
 * groups. Picker records each selected entry into a shared static list. row() repeatedly lays out
 * the list until a row with the wanted name is bound.
 */
package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.contact.model.IContact;
import com.im.search.ContactPickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import stubs.server.SignedInRule;

/**
 * Pick groups: in multiple selection the picked groups come back to the caller's listener as group
 * entries (contact type 3) with their ids and names.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSelectActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    /**
     * Static, so the Picker instance handed to the intent can write here without any reference to
     * the test.
     */
    static final List<String> picked = new ArrayList<>();

    /**
     * onConfirmed forwards to onCompleted, so either callback records the same entries, each
     * "requestCode:contactType:contactId", e.g. "share:3:12".
     */
    static class Picker implements GroupSelectActivity.SelectListener {
        @Override
        public void onConfirmed(ContactPickerView view, String requestCode, List<IContact> selected) {
            onCompleted(view, requestCode, selected);
        }

        @Override
        public void onCompleted(ContactPickerView view, String requestCode, List<IContact> selected) {
            for (IContact c : selected) picked.add(requestCode + ":" + c.getContactType() + ":" + c.getContactId());
        }
    }

    /**
     * Each poll measures and lays out the list at 1080x1920 so the RecyclerView binds its rows,
     * then matches the tv_name text; if several rows match, the last one wins.
     */
    private static View row(RecyclerView list, String name) throws InterruptedException {
        View[] found = new View[1];
        SignedInRule.waitFor("the row of " + name, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(com.zenlenix.R.id.tv_name);
                if (label != null && label.getText().toString().equals(name)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void picksTwoGroups() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        String hikers = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob).getId();
        GroupFixture.addGroup(rule, "Runners", rule.userId, bob);
        // Climbers is owned by Bob, with the user as a member. Runners is created but never
        // tapped, so the check also shows an unpicked group is left out.
        String climbers = GroupFixture.addGroup(rule, "Climbers", bob, rule.userId).getId();

        GroupSelectActivity screen = Robolectric.buildActivity(GroupSelectActivity.class, GroupSelectActivity.getMultipleSelectIntent(
                rule.home, "share", 2, false, "Pick", "Send", new Picker())).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_groups);
        row(list, "Hikers").performClick();
        row(list, "Climbers").performClick();
        screen.getToolbar().findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

        // Comparing TreeSets ignores the order in which the entries arrived.
        assertEquals(new TreeSet<>(List.of("share:3:" + hikers, "share:3:" + climbers)), new TreeSet<>(picked));
    }
}
