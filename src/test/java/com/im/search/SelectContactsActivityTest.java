/*
 * Runs the contact picker end to end for a signed-in user. Two chats are added and the picker is
 * launched with a confirm step and a result consumer. The picker is switched to multi-select, and
 * two contacts are found by typing part of their names and tapping their rows. The helpers type a
 * key, let the search delay pass on the clock, wait for a matching row and tap it, finding the row
 * by laying out the view tree and searching its text.
 */
package com.im.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.contact.model.IContact;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.SignedInRule;

/**
 * Pick targets for forward and share: the "share to" picker, switched to multi-select, finds contacts by
 * name; the picked ones go to the caller's confirm step and, confirmed, come back as the result.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectContactsActivityTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void searchedContactsArePickedAndConfirmed() throws Exception {
        // addChat returns the contact's id, which the result's getContactId reports as a string.
        int bob = ChatFixture.addChat(user, "Bob Stone");
        int carol = ChatFixture.addChat(user, "Carol Reed");
        List<IContact> asked = new ArrayList<>();
        List<IContact> result = new ArrayList<>();
        // as the share buttons of links and stickers open it
        SelectContactsActivity.launchWithTitle(user.home, "Share to", (context, picked, answer) -> {
            asked.addAll(picked);
            answer.onCallBack(true);
        }, result::addAll);
        Intent open = shadowOf(user.home).getNextStartedActivity();
        SelectContactsActivity picker = Robolectric.buildActivity(SelectContactsActivity.class, open).setup().get();
        TextView action = picker.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        // The same action text is tapped twice: first to switch to multi-select, later to confirm
        // the picks.
        action.performClick();

        // Lower-case parts of a first or last name are enough: bob finds Bob Stone, and reed finds
        // Carol Reed.
        pick(picker, "bob", "Bob Stone");
        pick(picker, "reed", "Carol Reed");
        action.performClick();
        SignedInRule.waitFor("the result", () -> !result.isEmpty());
        assertEquals(2, asked.size());
        // The result keeps the order in which the contacts were picked.
        assertEquals(String.valueOf(bob), result.get(0).getContactId());
        assertEquals(String.valueOf(carol), result.get(1).getContactId());
        assertTrue(picker.isFinishing());
    }

    private static void pick(SelectContactsActivity picker, String key, String name) throws InterruptedException {
        ((EditText) picker.findViewById(R.id.searchView)).setText(key);
        // the picker searches once the typing has paused for half a second
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        RecyclerView results = picker.findViewById(R.id.rv_result);
        // A one-element array lets the lambda hand the found row out, since a captured local must
        // be effectively final.
        View[] row = new View[1];
        SignedInRule.waitFor(name + " in the results", () -> (row[0] = row(results, name)) != null);
        row[0].performClick();
        SignedInRule.idle();
    }

    private static View row(RecyclerView list, String name) {
        View root = list.getRootView();
        // Measuring and laying out the whole tree at 1080 by 1920 makes the RecyclerView bind its
        // rows; only rows laid out this way are children to search.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), name)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Depth-first over the subtree; true as soon as any TextView's text contains the given string,
     * so a row matches on part of its text.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView) return ((TextView) view).getText().toString().contains(text);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (holds(group.getChildAt(i), text)) return true;
        }
        return false;
    }
}
