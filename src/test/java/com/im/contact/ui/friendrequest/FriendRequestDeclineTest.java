package com.im.contact.ui.friendrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.im.contact.ui.RequestActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.ContactRequest;
import stubs.server.SignedInRule;

/**
 * Decline a friend request: the contacts tab counts two requests (Carol's, then Bob's) on its request row, which opens
 * the request list; a tap on Bob's request in the list opens the request's page; "decline"
 * there refuses it on the server (HANDLE_CONTACT_REQUEST) and closes the page, and Bob does not
 * become a contact.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestDeclineTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void theRequestPageDeclines() throws Exception {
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
        FriendRequestListActivity list = Robolectric.buildActivity(FriendRequestListActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.requestList);
        SignedInRule.waitFor("Bob's request", () -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            return rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.ll_item) != null;
        });
        account.settle();
        while (shadowOf(list).getNextStartedActivity() != null) ; // the permission request the list makes

        tap((ViewGroup) rows.getChildAt(0), rows.getChildAt(0).findViewById(R.id.ll_item));
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), open.getComponent().getClassName());
        RequestActivity page = Robolectric.buildActivity(RequestActivity.class, open).setup().get();
        account.settle();
        page.findViewById(R.id.decline).performClick();

        SignedInRule.waitFor("the page closing", page::isFinishing);
        synchronized (account.server.store) {
            assertEquals(ContactRequest.State.REFUSED, ContactFixture.account(account, account.userId).requests.get(bob).getState());
        }
        assertFalse(ContactManager.getInstance(account.userId).isFriend(bob));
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
