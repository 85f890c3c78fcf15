package com.im.setting.privacy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.contact.ContactFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Keep a blacklist: the blocked-users screen lists Bob, whom the user blocked (as the server keeps
 * him); in edit mode his row's unblock control takes him off the server's blacklist (UNBLOCK_USER)
 * and off the list.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockListActivityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void unblockedUserLeavesTheList() throws Exception {
        int bob = ContactFixture.addUser(signedIn.server, "Bob", "bob_1", "5550123");
        synchronized (signedIn.server.store) {
            signedIn.server.store.account(signedIn.userId).blocked.add(bob);
        }
        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        BlockListActivity.start(signedIn.home);
        BlockListActivity screen = Robolectric.buildActivity(BlockListActivity.class, shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        SignedInRule.waitFor("Bob's row", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(bob, ((BlackListAdapter) list.getAdapter()).getData().get(0).getContactIdL());

        screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick(); // edit
        SignedInRule.waitFor("the unblock control", () -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.view_delete).isShown());
        list.getChildAt(0).findViewById(R.id.view_delete).performClick();
        SignedInRule.waitFor("the row gone", () -> list.getAdapter().getItemCount() == 0);
        synchronized (signedIn.server.store) {
            assertFalse(signedIn.server.store.account(signedIn.userId).blocked.contains(bob));
        }
    }
}
