package com.im.contact.ui.usercard;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.contact.ContactFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import stubs.server.SignedInRule;

/**
 * Track last seen: contact Bob, offline, was last seen on the server half an hour ago; his card
 * fetches it (LIST_LAST_SEEN) and tells it in minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class UsercardLastSeenTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void contactsCardShowsWhenHeWasLastSeen() throws Exception {
        int bob = ContactFixture.addUser(signedIn.server, "Bob", "bob_1", "5550123");
        synchronized (signedIn.server.store) {
            signedIn.server.store.lastSeen.put(bob, System.currentTimeMillis() - 30 * 60_000L);
        }
        ContactFixture.befriend(signedIn, bob);

        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        UsercardActivity.openUsercardById(signedIn.home, bob);
        UsercardActivity card = Robolectric.buildActivity(UsercardActivity.class,
                shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
        Resources res = card.getResources();
        Set<String> halfAnHour = new HashSet<>();
        for (int minutes = 29; minutes <= 31; minutes++) {
            halfAnHour.add(res.getQuantityString(R.plurals.time_online_minute, minutes, minutes));
        }
        SignedInRule.waitFor("Bob's last seen", () -> shows(card.getWindow().getDecorView(), halfAnHour));
    }

    private static boolean shows(View view, Set<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && texts.contains(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), texts)) return true;
            }
        }
        return false;
    }
}
