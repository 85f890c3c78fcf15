package com.im.contact.ui.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.contact.ContactFixture;
import com.im.contact.ui.usercard.UsercardActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.Contact;
import im.notif.ContactUpdatedNotif;
import stubs.server.SignedInRule;

/**
 * See and sync contacts: on the home page's contacts tab, a contact that is made on the server
 * while the list is open shows as a row under his name; a tap on the row opens his card.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void aContactMadeOnTheServerShowsAndOpensHisCard() throws Exception {
        RecyclerView list = ContactFixture.openContactsTab(account);

        int bob = ContactFixture.addUser(account.server, "Bob", "bob_1", "5550123");
        Contact contact;
        synchronized (account.server.store) {
            contact = Contact.newBuilder().setUser(account.server.store.user(bob)).setUpdateTime(account.server.store.tick()).build();
            account.server.store.account(account.userId).contacts.put(bob, contact);
        }
        account.server.push(account.userId, -1, 51, ContactUpdatedNotif.newBuilder().setContact(contact).build());
        View[] row = new View[1];
        SignedInRule.waitFor("Bob's row", () -> (row[0] = row(list, "Bob")) != null);

        row[0].findViewById(R.id.itemContent).performClick();
        Intent card = shadowOf(account.home).getNextStartedActivity();
        assertEquals(UsercardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(bob, card.getLongExtra("contact_id", -1));
    }

    /** The row that shows this name, laid out on a phone-sized screen; null when there is none. */
    private static View row(RecyclerView list, String name) {
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.contacts_item_name);
            if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
