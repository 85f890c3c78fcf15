package com.im.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.im.R;
import com.im.contact.ContactFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;

/**
 * Delete the account: the privacy settings open the delete screen; the account's phone entered
 * again and the deletion confirmed, the server deletes the account (DELETE_ACCOUNT) and its phone
 * no longer signs in; the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountActivityTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void theAccountsPhoneAgainThenConfirmDeletesTheAccount() throws Exception {
        DeleteAccountActivity screen = Robolectric.buildActivity(DeleteAccountActivity.class,
                new Intent(account.home, DeleteAccountActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.phone)).setText(SignedInRule.PHONE);
        screen.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();

        SignedInRule.waitFor("the deletion", screen::isFinishing);
        assertTrue(ContactFixture.account(account, account.userId).deleted);
        synchronized (account.server.store) {
            assertFalse(account.server.store.logins.containsValue(account.userId));
        }
        assertEquals(0, ContactFixture.account(account, account.userId).devices.size());
    }
}
