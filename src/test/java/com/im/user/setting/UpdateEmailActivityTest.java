package com.im.user.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.im.R;
import com.im.contact.ContactFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.SignedInRule;

/**
 * Bind an email: "email" in my profile, with no email yet, opens the bind screen; the address gets
 * a code (SEND_CODE), and with that code "done" binds it (UPDATE_EMAIL): the server then signs the
 * account in by that email too.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateEmailActivityTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void anEmailWithItsCodeIsBound() throws Exception {
        UserProfileSettingActivity.start(account.home);
        UserProfileSettingActivity profile = Robolectric.buildActivity(UserProfileSettingActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();
        profile.findViewById(R.id.email_layout).performClick();
        ShadowActivity.IntentForResult open = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(UpdateEmailActivity.class.getName(), open.intent.getComponent().getClassName());
        UpdateEmailActivity screen = Robolectric.buildActivity(UpdateEmailActivity.class, open.intent).setup().get();
        account.settle();

        ((EditText) screen.findViewById(R.id.input_email)).setText("alice@mail.example");
        screen.findViewById(R.id.send_verify_code).performClick();
        String login = "alice@mail.example";
        UpdatePhoneActivityTest.enterCode(account, screen, login);

        SignedInRule.waitFor("the screen closing", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        synchronized (account.server.store) {
            assertEquals("alice@mail.example", ContactFixture.account(account, account.userId).email);
            assertEquals(Integer.valueOf(account.userId), account.server.store.logins.get(login));
        }
    }
}
