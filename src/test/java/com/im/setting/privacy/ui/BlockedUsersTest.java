package com.im.setting.privacy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.contact.ContactFixture;
import com.im.contact.ContactManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * The blocked-users screen, in one signed-in session:
 * <ul>
 * <li>Keep a blacklist: the privacy page's "Black list" opens the blocked-users screen, which lists Bob, whom the user
 * blocked in the app (the app holds him as blocked, and the screen refills its list from the server's); in edit mode
 * his row's unblock control takes him off the server's blacklist (UNBLOCK_USER) and off the list.</li>
 * <li>Manage blocked users: the blocked-users page lists the user (Carol) that the server holds as blocked;
 * "unblock" on the row unblocks them on the server and the row goes.</li>
 * <li>Unblocked elsewhere: a user blocked in the app but no longer on the server's (empty) blacklist is no longer
 * held as blocked once the screen has reloaded the list.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class BlockedUsersTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void blockedUsersAreListedAndUnblocked() throws Exception {
        // Keep a blacklist: Bob, blocked in the app, unblocked in edit mode.
        {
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

        // Manage blocked users: Carol, blocked on the server, unblocked from her row.
        {
            int carol = GroupFixture.addContact(signedIn, "Carol");
            synchronized (signedIn.server.store) {
                signedIn.server.store.account(signedIn.userId).blocked.add(carol);
            }
            BlockListActivity.start(signedIn.home);
            BlockListActivity page = Robolectric.buildActivity(BlockListActivity.class, shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
            RecyclerView list = page.findViewById(R.id.recyclerView);
            SignedInRule.waitFor("Carol's row", () -> row(list, "Carol") != null);

            row(list, "Carol").findViewById(com.dorlalor.im.R.id.tv_delete).performClick();
            SignedInRule.waitFor("Carol unblocked on the server", () -> {
                synchronized (signedIn.server.store) {
                    return !signedIn.server.store.account(signedIn.userId).blocked.contains(carol);
                }
            });
            SignedInRule.waitFor("Carol's row gone", () -> row(list, "Carol") == null);
        }

        // Unblocked elsewhere: Dan, blocked in the app, is off the server's blacklist; the screen's reload frees him.
        {
            int dan = GroupFixture.addContact(signedIn, "Dan");
            ContactManager contacts = ContactManager.getInstance(signedIn.userId);
            contacts.addToBlackListNet(signedIn.userId, contacts.findContact(dan, false), null, false, null);
            SignedInRule.waitFor("Dan blocked in the app", () -> contacts.listCachedContacts() != null);
            synchronized (signedIn.server.store) {
                signedIn.server.store.account(signedIn.userId).blocked.remove(dan);
            }
            BlockListActivity.start(signedIn.home);
            Robolectric.buildActivity(BlockListActivity.class, shadowOf(signedIn.home).getNextStartedActivity()).setup();
            SignedInRule.waitFor("Dan no longer blocked in the app", () -> contacts.listCachedContacts() == null);
        }
    }

    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(com.zenlenix.R.id.tv_name);
            if (text != null && name.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
