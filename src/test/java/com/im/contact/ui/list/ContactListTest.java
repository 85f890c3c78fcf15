package com.im.contact.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.contact.ContactFixture;
import com.im.contact.ContactManager;
import com.im.contact.ContactSortStyle;
import com.im.contact.LastSeenManager;
import com.im.contact.adapter.ContactUIItem;
import com.im.contact.model.IContact;
import com.im.contact.ui.select.ContactSelectActivity;
import com.im.contact.ui.select.SelectInterrupter;
import com.im.contact.ui.select.SelectOption;
import com.im.contact.ui.usercard.UsercardActivity;
import com.zenlenix.CallbackUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import im.Contact;
import im.UserLastSeen;
import im.notif.ContactUpdatedNotif;
import stubs.server.SignedInRule;

/**
 * Lists of contacts, one job after the other (each with contacts of its own):
 * <ul>
 * <li>See and sync contacts: on the home page's contacts tab, a contact that is made on the server while the list
 * is open shows as a row under his name (Bob); a tap on the row opens his card.</li>
 * <li>See contacts sorted by last seen: online contacts (Erin) come first and contacts whose last seen is unknown
 * (Carol) come last, whatever the order the contacts are read in.</li>
 * <li>Pick contacts: the picker, opened with a listener (an interrupter), lists the contacts; Frank and Gina tapped
 * and "next" confirmed, the listener is asked, and on its yes gets exactly those two and the picker closes.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void syncedRowSortByLastSeenAndPicker() throws Exception {
        // A contact made on the server shows on the contacts tab and opens his card (was ContactsFragmentTest)
        RecyclerView tab = ContactFixture.openContactsTab(account);

        int bob = ContactFixture.addUser(account.server, "Bob", "bob_1", "5550123");
        Contact contact;
        synchronized (account.server.store) {
            contact = Contact.newBuilder().setUser(account.server.store.user(bob)).setUpdateTime(account.server.store.tick()).build();
            account.server.store.account(account.userId).contacts.put(bob, contact);
        }
        account.server.push(account.userId, -1, 51, ContactUpdatedNotif.newBuilder().setContact(contact).build());
        View[] bobsRow = new View[1];
        SignedInRule.waitFor("Bob's row", () -> (bobsRow[0] = row(tab, "Bob")) != null);

        bobsRow[0].findViewById(R.id.itemContent).performClick();
        Intent card = shadowOf(account.home).getNextStartedActivity();
        assertEquals(UsercardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(bob, card.getLongExtra("contact_id", -1));

        // Online first, unknown last (was ComplexContactUIItemConverterTest); Erin plays the online contact, as
        // Bob is taken above
        int carol = ContactFixture.addUser(account.server, "Carol", "carol_1", "5550124");
        int erin = ContactFixture.addUser(account.server, "Erin", "erin_1", "5550126");
        ContactFixture.befriend(account, carol);
        ContactFixture.befriend(account, erin);
        LastSeenManager.getInstance(account.userId).updateFromContact(erin, UserLastSeen.newBuilder().setType(UserLastSeen.Type.ONLINE).build());

        List<ContactUIItem> items = new ComplexContactUIItemConverter(account.userId, ContactSortStyle.LastSeen)
                .apply(new ArrayList<>(ContactManager.getInstance(account.userId).listFriends()));
        int erinAt = -1, carolAt = -1;
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof ContactUIItem.ContactEntryItem)) continue;
            long id = ((ContactUIItem.ContactEntryItem) items.get(i)).getContact().getContactIdL();
            if (id == erin) erinAt = i;
            if (id == carol) carolAt = i;
        }
        assertTrue("online Erin at " + erinAt + ", unknown Carol at " + carolAt, erinAt >= 0 && erinAt < carolAt);

        // Pick contacts with a listener (was ContactSelectActivityTest); Frank, Gina and Hank, as the names
        // above are taken
        int frank = ContactFixture.addUser(account.server, "Frank", "frank_1", "5550127");
        int gina = ContactFixture.addUser(account.server, "Gina", "gina_1", "5550128");
        int hank = ContactFixture.addUser(account.server, "Hank", "hank_1", "5550129");
        ContactFixture.befriend(account, frank);
        ContactFixture.befriend(account, gina);
        ContactFixture.befriend(account, hank);

        List<IContact> asked = new ArrayList<>();
        List<IContact> selected = new ArrayList<>();
        while (shadowOf(account.home).getNextStartedActivity() != null) ; // screens opened before
        ContactSelectActivity.start(account.home, SelectOption.newBuilder().setMulti(true).setMultiSelectMaxNumber(5)
                .setTitle("pick").build(), new SelectInterrupter() {
            @Override
            public void onDestroy() {
            }

            @Override
            public void onSelected(List<IContact> contacts) {
                selected.addAll(contacts);
            }

            @Override
            public void intercept(Context context, List<IContact> contacts, @NonNull CallbackUtils.Callback2<Boolean> callback2) {
                asked.addAll(contacts);
                callback2.onCallBack(true);
            }
        });
        ContactSelectActivity picker = Robolectric.buildActivity(ContactSelectActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();
        RecyclerView list = picker.findViewById(R.id.contactRecyclerView);
        SignedInRule.waitFor("the contacts", () -> row(list, "Hank") != null);
        row(list, "Frank").performClick();
        SignedInRule.idle();
        row(list, "Gina").performClick();
        SignedInRule.idle();
        picker.findViewById(R.id.viewNext).performClick();

        SignedInRule.waitFor("the picked contacts", () -> !selected.isEmpty());
        assertEquals(asked, selected);
        Set<String> ids = new HashSet<>();
        for (IContact picked : selected) ids.add(picked.getContactId());
        assertEquals(new HashSet<>(List.of(String.valueOf(frank), String.valueOf(gina))), ids);
        SignedInRule.waitFor("the picker closed", picker::isFinishing);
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
