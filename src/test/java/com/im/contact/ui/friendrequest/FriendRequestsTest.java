package com.im.contact.ui.friendrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.contact.ContactFixture;
import com.im.contact.ContactManager;
import com.im.contact.ui.ContactPrivacySettingActivity;
import com.im.contact.ui.RequestActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import im.ContactRequest;
import stubs.server.SignedInRule;

/**
 * Friend requests, declined then accepted, one job after the other:
 * <ul>
 * <li>Decline a friend request: the contacts tab counts two requests (Carol's, then Bob's) on its request row, which
 * opens the request list; a tap on Bob's request in the list opens the request's page; "decline" there refuses it on
 * the server (HANDLE_CONTACT_REQUEST) and closes the page, and Bob does not become a contact.</li>
 * <li>Handle friend requests (and set per-contact privacy): a request from Dave that comes in while the request list
 * is open shows there with his message; "accept" opens what Dave may see, "done" there accepts on the server
 * (HANDLE_CONTACT_REQUEST) and Dave becomes a contact.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestsTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void declineThenAcceptWithPrivacy() throws Exception {
        // Decline a friend request from its page (was FriendRequestDeclineTest)
        int bob = ContactFixture.addUser(account.server, "Bob", "bob_1", "5550123");
        ContactFixture.sendRequest(account, ContactFixture.addUser(account.server, "Carol", "carol_1", "5550124"), "hi, it's Carol");
        ContactFixture.sendRequest(account, bob, "hi, it's Bob");
        // The contacts tab counts both on its request row, which opens the list.
        View tab = ContactFixture.openContactsTab(account).getRootView();
        String two = account.home.getResources().getQuantityString(R.plurals.contact_unread_requests, 2, 2);
        ViewGroup requests = tab.findViewById(R.id.unreadRequest);
        SignedInRule.waitFor("2 on the request row", () -> {
            tab.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            tab.layout(0, 0, 1080, 1920);
            return requests.isShown() && requests.getHeight() > 0 && two.contentEquals(((TextView) requests.getChildAt(0)).getText());
        });
        while (shadowOf(account.home).getNextStartedActivity() != null) ; // screens opened before
        requests.performClick();
        FriendRequestListActivity requestList = Robolectric.buildActivity(FriendRequestListActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();
        RecyclerView requestRows = requestList.findViewById(R.id.requestList);
        SignedInRule.waitFor("Bob's request", () -> {
            layout(requestRows);
            return requestRows.getChildCount() > 0 && requestRows.getChildAt(0).findViewById(R.id.ll_item) != null;
        });
        account.settle();
        while (shadowOf(requestList).getNextStartedActivity() != null) ; // the permission request the list makes

        tap((ViewGroup) requestRows.getChildAt(0), requestRows.getChildAt(0).findViewById(R.id.ll_item));
        Intent open = shadowOf(requestList).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), open.getComponent().getClassName());
        RequestActivity page = Robolectric.buildActivity(RequestActivity.class, open).setup().get();
        account.settle();
        page.findViewById(R.id.decline).performClick();

        SignedInRule.waitFor("the page closing", page::isFinishing);
        synchronized (account.server.store) {
            assertEquals(ContactRequest.State.REFUSED, ContactFixture.account(account, account.userId).requests.get(bob).getState());
        }
        assertFalse(ContactManager.getInstance(account.userId).isFriend(bob));

        // Accept a request that comes in while the list is open (was FriendRequestListActivityTest); Bob's and Carol's
        // requests are listed already, so Dave sends this one and his row is looked up by name.
        while (shadowOf(account.home).getNextStartedActivity() != null) ; // screens opened before
        FriendRequestListActivity.start14(account.home, null);
        FriendRequestListActivity list = Robolectric.buildActivity(FriendRequestListActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();
        SignedInRule.idle();

        // The request comes in while the list is open.
        int dave = ContactFixture.addUser(account.server, "Dave", "dave_1", "5550125");
        ContactFixture.sendRequest(account, dave, "hi, it's Dave");
        RecyclerView rows = list.findViewById(R.id.requestList);
        View[] found = new View[1];
        SignedInRule.waitFor("Dave's request", () -> {
            layout(rows);
            return (found[0] = named(rows, "Dave")) != null;
        });
        View row = found[0];
        assertEquals("Dave", ((TextView) row.findViewById(com.zenlenix.R.id.tv_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_desc)).getText().toString().contains("hi, it's Dave"));

        row.findViewById(R.id.tv_status).performClick();
        ShadowActivity.IntentForResult privacy = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ContactPrivacySettingActivity.class.getName(), privacy.intent.getComponent().getClassName());
        ContactPrivacySettingActivity settings = Robolectric.buildActivity(ContactPrivacySettingActivity.class, privacy.intent).setup().get();
        SignedInRule.idle();
        settings.findViewById(com.dorlalor.im.R.id.done).performClick();
        SignedInRule.waitFor("the accepted request", settings::isFinishing);
        shadowOf(list).receiveResult(privacy.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        SignedInRule.waitFor("Dave as a contact", () -> ContactManager.getInstance(account.userId).isFriend(dave));
        assertEquals(ContactRequest.State.ACCEPTED, ContactFixture.account(account, account.userId).requests.get(dave).getState());
        assertTrue(ContactFixture.account(account, dave).contacts.containsKey(account.userId));
    }

    /** The list's row of the request from this user; null when there is none. */
    private static View named(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(com.zenlenix.R.id.tv_name);
            if (title != null && name.contentEquals(title.getText())) return rows.getChildAt(i);
        }
        return null;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** A finger's tap on the target inside the row: down then up, as the row's swipe handling sees it. */
    private static void tap(ViewGroup row, View target) {
        Rect at = new Rect(0, 0, target.getWidth(), target.getHeight());
        row.offsetDescendantRectToMyCoords(target, at);
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
        SignedInRule.idle();
    }
}
