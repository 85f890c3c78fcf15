/*
 * Checks both recovery choices in the login screen's sign-in dialog, "paper key" and "device
 * lost". Each one, with its tip confirmed, opens LoginNextActivity in sign-in mode with only its
 * own flag set. recoverBy runs the dialog steps and returns the started intent.
 */
package com.im.user.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * Recover with a paper key / a lost device, from the login screen: sign in, pick "paper key" or
 * "device lost", confirm the tip; the account sign-in opens in that recovery mode.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInRecoveryTest {

    @Test
    public void paperKeyAndDeviceLostOpenTheSignInInTheirMode() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(com.zenlenix.R.id.checkbox)).setChecked(true);

        Intent paperKey = recoverBy(login, R.id.sign_in_paper_key);
        assertEquals(LoginNextActivity.class.getName(), paperKey.getComponent().getClassName());
        assertTrue(paperKey.getBooleanExtra("EXTRA_SIGN_LOGIN", false));
        // Each default is the opposite of the expected value, so a missing extra fails the
        // assertion.
        assertTrue(paperKey.getBooleanExtra("EXTRA_ONLY_PAPER_KEY", false));
        assertFalse(paperKey.getBooleanExtra("EXTRA_DEVICE_LOST", true));

        // recoverBy presses the throttled sign-in button again, so a wait is needed first.
        Thread.sleep(510); // the sign-in button takes one click per half second
        Intent deviceLost = recoverBy(login, R.id.sign_in_device_lost);
        assertTrue(deviceLost.getBooleanExtra("EXTRA_SIGN_LOGIN", false));
        assertFalse(deviceLost.getBooleanExtra("EXTRA_ONLY_PAPER_KEY", true));
        assertTrue(deviceLost.getBooleanExtra("EXTRA_DEVICE_LOST", false));
    }

    /**
     * Taps sign-in, then the option in the dialog it shows. After the looper idles, the tip dialog
     * is the latest one, and btn_right confirms it. Returns the next started intent, or null if
     * nothing was started.
     */
    private static Intent recoverBy(LoginActivity login, int option) {
        login.findViewById(R.id.sign_in).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(login).getNextStartedActivity();
    }
}
