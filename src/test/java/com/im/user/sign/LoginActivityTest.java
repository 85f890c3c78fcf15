package com.im.user.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign in or sign up, as a new user meets it: nothing opens until the agreement is accepted; then
 * "sign up" opens the code screen for a new account and "sign in" offers the account sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void agreementGatesSignUpAndSignIn() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.sign_up).performClick();
        assertNull("signed up without the agreement", shadowOf(login).getNextStartedActivity());

        ((CheckBox) login.findViewById(com.zenlenix.R.id.checkbox)).setChecked(true);
        // The button takes one click per half second of wall-clock time.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.sign_up).performClick();
        Intent signUp = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginNextActivity.class.getName(), signUp.getComponent().getClassName());
        assertFalse(signUp.getBooleanExtra("EXTRA_SIGN_LOGIN", true));

        login.findViewById(R.id.sign_in).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_account).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginNextActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("EXTRA_SIGN_LOGIN", false));
    }
}
