package com.im.setting.privacy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.contact.ContactFixture;
import com.im.contact.ContactManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Keep a blacklist: the privacy page's "Black list" opens the blocked-users screen, which lists Bob, whom the user
 * blocked in the app (the app holds him as blocked, and the screen refills its list from the server's); in edit mode
 * his row's unblock control takes him off the server's blacklist (UNBLOCK_USER) and off the list.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockListActivityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void unblockedUserLeavesTheList() throws Exception {
        int bob = ContactFixture.addUser(signedIn.server, "Bob", "bob_1", "5550123");
        ContactFixture.befriend(signedIn, bob);
        ContactManager contacts = ContactManager.getInstance(signedIn.userId);
        contacts.addToBlackListNet(signedIn.userId, contacts.findContact(bob, false), null, false, null); // his settings' "block"
        SignedInRule.waitFor("Bob blocked in the app", () -> contacts.listCachedContacts() != null);

        SettingPrivacyActivity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class,
                new Intent(signedIn.home, SettingPrivacyActivity.class)).setup().get();
        View entry = privacy.findViewById(R.id.tv_blacklist);
        layOut(privacy.getWindow().getDecorView());
        assertTrue(entry.isShown() && entry.getHeight() > 0);
        while (shadowOf(privacy).getNextStartedActivity() != null) ; // screens opened before
        entry.performClick();
        Intent open = shadowOf(privacy).getNextStartedActivity();
        assertEquals(BlockListActivity.class.getName(), open.getComponent().getClassName());
        BlockListActivity screen = Robolectric.buildActivity(BlockListActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        signedIn.settle();
        layOut(screen.getWindow().getDecorView());
        assertEquals(1, list.getChildCount());
        assertEquals(bob, ((BlackListAdapter) list.getAdapter()).getData().get(0).getContactIdL());

        screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick(); // edit
        SignedInRule.waitFor("the unblock control", () -> {
            layOut(screen.getWindow().getDecorView());
            return list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.view_delete).isShown()
                    && list.getChildAt(0).findViewById(R.id.view_delete).getWidth() > 0;
        });
        list.getChildAt(0).findViewById(R.id.view_delete).performClick();
        SignedInRule.waitFor("the row gone", () -> list.getAdapter().getItemCount() == 0);
        synchronized (signedIn.server.store) {
            assertFalse(signedIn.server.store.account(signedIn.userId).blocked.contains(bob));
        }
    }

    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
