package com.im.contact;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.contact.ui.list.ContactsFragment;

import java.time.Duration;

import im.Contact;
import im.ContactRequest;
import im.UserReferer;
import im.notif.ContactRequestUpdatedNotif;
import im.notif.ContactUpdatedNotif;
import stubs.server.ImServer;
import stubs.server.SignedInRule;
import stubs.server.Store;

/** Test helper for the contact tests: other users on the IM server replacement and what they do towards the signed-in user. */
public final class ContactFixture {
    private ContactFixture() {
    }

    /** A new account on the server (no device), with a username and a phone. */
    public static int addUser(ImServer server, String name, String imId, String phone) {
        synchronized (server.store) {
            Store.Account a = new Store.Account();
            a.id = server.store.nextUid++;
            a.name = name;
            a.imId = imId;
            a.countryCode = "+1";
            a.phone = phone;
            a.updateTime = server.store.tick();
            server.store.accounts.put(a.id, a);
            server.store.logins.put("+1 " + phone, a.id);
            return a.id;
        }
    }

    /** The other user asks the signed-in user to be friends (SEND_CONTACT_REQUEST as the server keeps and pushes it). */
    public static void sendRequest(SignedInRule rule, int from, String message) {
        ContactRequest request;
        synchronized (rule.server.store) {
            long now = rule.server.store.tick();
            request = ContactRequest.newBuilder().setSender(rule.server.store.user(from))
                    .setReferer(UserReferer.newBuilder().setType(UserReferer.Type.PHONE)).setDesc(message)
                    .setState(ContactRequest.State.PENDING).setUpdateTime(now).setExpire(now + 86_400_000L).build();
            rule.server.store.account(rule.userId).requests.put(from, request);
        }
        rule.server.push(rule.userId, -1, 52, ContactRequestUpdatedNotif.newBuilder().setContactRequest(request).build());
    }

    /** Makes the other user a contact of the signed-in user on the server, pushes it, and waits until the app holds it. */
    public static void befriend(SignedInRule rule, int other) throws InterruptedException {
        Contact contact;
        synchronized (rule.server.store) {
            contact = Contact.newBuilder().setUser(rule.server.store.user(other)).setUpdateTime(rule.server.store.tick()).build();
            rule.server.store.account(rule.userId).contacts.put(other, contact);
            rule.server.store.account(other).contacts.put(rule.userId,
                    Contact.newBuilder().setUser(rule.server.store.user(rule.userId)).setUpdateTime(rule.server.store.tick()).build());
        }
        rule.server.push(rule.userId, -1, 51, ContactUpdatedNotif.newBuilder().setContact(contact).build());
        SignedInRule.waitFor("contact " + other, () -> ContactManager.getInstance(rule.userId).isFriend(other));
    }

    /** Taps the home page's contacts tab and returns its list (the requests, groups and tags rows on top, then the contacts). */
    public static RecyclerView openContactsTab(SignedInRule rule) {
        rule.home.findViewById(R.id.nv_menu_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a single tap waits out the double-tap time
        for (Fragment fragment : rule.home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContactsFragment && fragment.isResumed()) {
                return fragment.getView().findViewById(R.id.contactRecyclerView);
            }
        }
        throw new AssertionError("no contacts tab on the home page");
    }

    /** The server's copy of an account. */
    public static Store.Account account(SignedInRule rule, int uid) {
        synchronized (rule.server.store) {
            return rule.server.store.accounts.get(uid);
        }
    }
}
