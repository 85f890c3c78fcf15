package com.im.contact.ui.friendrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.contact.ContactFixture;
import com.im.contact.ContactManager;
import com.im.contact.ui.ContactPrivacySettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import im.ContactRequest;
import stubs.server.SignedInRule;

/**
 * Handle friend requests (and set per-contact privacy): a request from Bob that comes in while the
 * request list is open shows there with his message; "accept" opens what Bob may see, "done" there
 * accepts on the server (HANDLE_CONTACT_REQUEST) and Bob becomes a contact.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestListActivityTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void requestIsListedAndAcceptedWithPrivacy() throws Exception {
        FriendRequestListActivity.start14(account.home, null);
        FriendRequestListActivity list = Robolectric.buildActivity(FriendRequestListActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();
        SignedInRule.idle();

        // The request comes in while the (empty) list is open.
        int bob = ContactFixture.addUser(account.server, "Bob", "bob_1", "5550123");
        ContactFixture.sendRequest(account, bob, "hi, it's Bob");
        RecyclerView rows = list.findViewById(R.id.requestList);
        SignedInRule.waitFor("Bob's request", () -> {
            layout(rows);
            return rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(com.zenlenix.R.id.tv_name) != null;
        });
        View row = rows.getChildAt(0);
        assertEquals("Bob", ((TextView) row.findViewById(com.zenlenix.R.id.tv_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_desc)).getText().toString().contains("hi, it's Bob"));

        row.findViewById(R.id.tv_status).performClick();
        ShadowActivity.IntentForResult privacy = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ContactPrivacySettingActivity.class.getName(), privacy.intent.getComponent().getClassName());
        ContactPrivacySettingActivity settings = Robolectric.buildActivity(ContactPrivacySettingActivity.class, privacy.intent).setup().get();
        SignedInRule.idle();
        settings.findViewById(com.dorlalor.im.R.id.done).performClick();
        SignedInRule.waitFor("the accepted request", settings::isFinishing);
        shadowOf(list).receiveResult(privacy.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        SignedInRule.waitFor("Bob as a contact", () -> ContactManager.getInstance(account.userId).isFriend(bob));
        assertEquals(ContactRequest.State.ACCEPTED, ContactFixture.account(account, account.userId).requests.get(bob).getState());
        assertTrue(ContactFixture.account(account, bob).contacts.containsKey(account.userId));
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
