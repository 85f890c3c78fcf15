/*
 * Walks the add-members flow. The create screen's add-member button starts the picker for a
 * result. The picker's segment control moves to position 1, where Bob's row is clicked, and to
 * position 2, where the row for the group Climbers is clicked. Confirming returns RESULT_OK with
 * an intent that is handed back to the create screen. Creating must then leave two groups in the
 * fake server's store, and the one with the largest id must contain Bob and also Carol, who is
 * only in Climbers. The row helpers lay out the picker's window and scan the list's children for a
 * label with matching text.
 */
package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.common.widget.segment.Segmenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import im.Group;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Add members, the picker: on the creation screen "add members" opens the member picker; a contact
 * ticked on its contacts tab (which replaces the recent tab) and a group ticked on its groups tab come
 * back to the creation screen, and the group is created with the contact and the group's members.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInitMemberActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void pickedContactAndGroupJoinTheNewGroup() throws Exception {
        int bob = GroupFixture.addContact(rule, "Bob");
        int carol = GroupFixture.addUser(rule.server, "Carol");
        // Carol is added only through this secured group with me, so her presence in the new group
        // shows that a picked group's members were carried over.
        GroupFixture.addGroup(rule, "Climbers", Group.Type.SECURED, rule.userId, carol);
        GroupCreateActivity create = Robolectric.buildActivity(GroupCreateActivity.class,
                GroupCreateActivity.createIntent(rule.home, 1, false, false)).setup().get();
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Hikers");
        create.findViewById(R.id.tv_add_member).performClick();

        // The request is kept so the same intent can be passed back when the picker's result is
        // delivered.
        ShadowActivity.IntentForResult request = shadowOf(create).getNextStartedActivityForResult();
        GroupInitMemberActivity picker = Robolectric.buildActivity(GroupInitMemberActivity.class, request.intent).setup().get();
        ((Segmenter) picker.findViewById(R.id.sg)).setSelectedPosition(1); // the contacts tab
        // settle lets the tab switch and its fragment changes finish before a fragment's view is
        // read.
        rule.settle();
        // Fragments are taken by index in the manager's list, matching the segment positions: 0 is
        // the recent tab, 1 contacts, 2 groups.
        RecyclerView contacts = picker.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.rv);
        assertTrue(picker.getSupportFragmentManager().getFragments().get(0).isHidden()); // the recent tab no longer shows
        SignedInRule.waitFor("Bob's row", () -> row(contacts, "Bob") != null);
        row(contacts, "Bob").performClick();
        ((Segmenter) picker.findViewById(R.id.sg)).setSelectedPosition(2); // the groups that I run
        rule.settle();
        RecyclerView groups = picker.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.rv);
        SignedInRule.waitFor("the group's row", () -> row(groups, com.zenlenix.R.id.tv_name, "Climbers") != null);
        row(groups, com.zenlenix.R.id.tv_name, "Climbers").performClick();
        picker.getToolbar().findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        // Confirming in the picker must set RESULT_OK before the result is delivered.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // receiveResult hands the picker's result intent to the create screen as if the picker had
        // returned.
        shadowOf(create).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        create.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        SignedInRule.waitFor("the group on the server", () -> {
            synchronized (rule.server.store) {
                // Climbers is already stored, so a count of two means the new group has been
                // created.
                return rule.server.store.groups.size() == 2;
            }
        });
        synchronized (rule.server.store) {
            // The new group is taken as the one with the largest key, which relies on group ids
            // growing with each creation.
            Store.GroupData g = rule.server.store.groups.get(Collections.max(rule.server.store.groups.keySet()));
            assertTrue(g.members.containsKey(bob));
            assertTrue(g.members.containsKey(carol));
        }
    }

    /** The row that shows this name, laid out on a phone-sized screen; null when there is none. */
    private static View row(RecyclerView list, String name) {
        // Contact rows show their name in contacts_item_name; group rows use another label id,
        // passed to the other overload.
        return row(list, R.id.contacts_item_name, name);
    }

    private static View row(RecyclerView list, int label, String name) {
        View root = list.getRootView();
        // Laying out the whole window, not just the list, sizes the list inside its parents so its
        // rows get bound; 1080×1920 stands for a phone screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(label);
            // contentEquals compares with the label's CharSequence as it is; null comes back when
            // no bound row matches, which the callers' waits treat as not yet.
            if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
