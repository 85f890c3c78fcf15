package com.im.contact.ui.usercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.contact.ContactFixture;
import com.im.contact.ui.AddFriendValidationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.SignedInRule;

/**
 * Open a user card: the card of a stranger (Bob, opened by his ID) offers "add contact" as its one
 * button; a tap asks the server (TRY_ADD_CONTACT), and as Bob does not accept everyone, the request
 * screen opens for Bob.
 */
@RunWith(RobolectricTestRunner.class)
public class UsercardActivityTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void strangersCardOffersAddContact() throws Exception {
        int bob = ContactFixture.addUser(account.server, "Bob", "bob_1", "5550123");
        UsercardActivity.openUsercardById(account.home, bob);
        UsercardActivity card = Robolectric.buildActivity(UsercardActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();

        TextView[] add = new TextView[1];
        SignedInRule.waitFor("the add button", () -> (add[0] = find(card.getWindow().getDecorView(), UsercardButton.Add)) != null);
        while (shadowOf(card).getNextStartedActivityForResult() != null) ; // screens opened before
        add[0].performClick();
        SignedInRule.waitFor("the request screen", () -> shadowOf(card).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(AddFriendValidationActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(bob, request.intent.getLongExtra("contact_id", -1));
        assertNotNull(request.intent.getStringExtra("type"));
    }

    /** The shown view that stands for the button. */
    private static TextView find(View view, UsercardButton button) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && view.getTag() == button) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), button);
                if (found != null) return found;
            }
        }
        return null;
    }
}
