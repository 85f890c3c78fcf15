package com.im.contact.ui.list;

import static org.junit.Assert.assertTrue;

import com.im.contact.ContactFixture;
import com.im.contact.ContactManager;
import com.im.contact.ContactSortStyle;
import com.im.contact.LastSeenManager;
import com.im.contact.adapter.ContactUIItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import im.UserLastSeen;
import stubs.server.SignedInRule;

/**
 * See contacts sorted by last seen: online contacts come first and contacts whose last seen is
 * unknown come last, whatever the order the contacts are read in.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplexContactUIItemConverterTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void onlineFirstUnknownLast() throws Exception {
        int carol = ContactFixture.addUser(account.server, "Carol", "carol_1", "5550124");
        int bob = ContactFixture.addUser(account.server, "Bob", "bob_1", "5550123");
        ContactFixture.befriend(account, carol);
        ContactFixture.befriend(account, bob);
        LastSeenManager.getInstance(account.userId).updateFromContact(bob, UserLastSeen.newBuilder().setType(UserLastSeen.Type.ONLINE).build());

        List<ContactUIItem> items = new ComplexContactUIItemConverter(account.userId, ContactSortStyle.LastSeen)
                .apply(new ArrayList<>(ContactManager.getInstance(account.userId).listFriends()));
        int bobAt = -1, carolAt = -1;
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof ContactUIItem.ContactEntryItem)) continue;
            long id = ((ContactUIItem.ContactEntryItem) items.get(i)).getContact().getContactIdL();
            if (id == bob) bobAt = i;
            if (id == carol) carolAt = i;
        }
        assertTrue("online Bob at " + bobAt + ", unknown Carol at " + carolAt, bobAt >= 0 && bobAt < carolAt);
    }
}
