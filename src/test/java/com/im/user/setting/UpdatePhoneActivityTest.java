package com.im.user.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.im.R;
import com.im.contact.ContactFixture;
import com.im.user.uinfo.UserAccountManager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Change phone: on the screen that "phone" in my profile opens, a new number gets a code
 * (SEND_CODE), and with that code "next" moves the account to the new number (UPDATE_PHONE): the
 * server signs it in by the new number, no longer by the old one, and the app shows the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePhoneActivityTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void aNewNumberWithItsCodeReplacesTheOld() throws Exception {
        UpdatePhoneActivity screen = Robolectric.buildActivity(UpdatePhoneActivity.class,
                new Intent(account.home, UpdatePhoneActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.input_phone)).setText("5550199");
        screen.findViewById(R.id.send_verify_code).performClick();
        String login = "+1 5550199";
        enterCode(account, screen, login);

        SignedInRule.waitFor("the new number", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("5550199", ContactFixture.account(account, account.userId).phone);
        assertEquals("5550199", UserAccountManager2.getInstance().getPhone());
        assertEquals("1", UserAccountManager2.getInstance().getCountryCode());
        synchronized (account.server.store) {
            assertEquals(Integer.valueOf(account.userId), account.server.store.logins.get(login));
            assertEquals(null, account.server.store.logins.get("+1 " + SignedInRule.PHONE));
        }
    }

    /** Waits for the code that the server sent to this login, types it on the screen and confirms. */
    static void enterCode(SignedInRule account, Activity screen, String login) throws InterruptedException {
        SignedInRule.waitFor("the code", () -> {
            synchronized (account.server.store) {
                return account.server.store.codes.containsKey(login);
            }
        });
        synchronized (account.server.store) {
            ((EditText) screen.findViewById(R.id.verify_code)).setText(account.server.store.codes.get(login));
        }
        SignedInRule.idle();
        screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
    }
}
