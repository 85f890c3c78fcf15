package com.im.contact.ui.usercard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.contact.ContactFixture;
import com.im.search.SelectContactsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;

/**
 * Share a contact card (from the card): contact Bob's card shows its row of buttons, the rest
 * behind "more"; "share contact" there opens the "share to" picker.
 */
@RunWith(RobolectricTestRunner.class)
public class UsercardMoreDialogTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void shareContactFromTheMoreMenuOpensTheShareToPicker() throws Exception {
        int bob = ContactFixture.addUser(account.server, "Bob", "bob_1", "5550123");
        ContactFixture.befriend(account, bob);
        UsercardActivity.startUsercard(account.home, bob, null, null);
        UsercardActivity card = Robolectric.buildActivity(UsercardActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();

        View[] more = new View[1];
        SignedInRule.waitFor("the card's buttons", () -> (more[0] = tagged(card.getWindow().getDecorView(), UsercardButton.More)) != null);
        more[0].performClick();
        SignedInRule.idle();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), card.getString(R.string.contact_share_contact)).performClick();
        Intent open = shadowOf(card).getNextStartedActivity();
        assertEquals(SelectContactsActivity.class.getName(), open.getComponent().getClassName());
    }

    private static View tagged(View view, Object tag) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getTag() == tag) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tagged(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view that shows this text, or the clickable one around it. */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found.isClickable() || !view.isClickable() ? found : view;
            }
        }
        return null;
    }
}
