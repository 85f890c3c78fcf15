/*
 * Signs up a second account (Bob) from the login screen inside Alice's signed-in session, then
 * switches back to Alice through the settings. The stub server's store links the steps: its codes
 * map supplies Bob's verification code and its logins map gives his user id. Each throttled
 * sign-up button is pressed through clickAgain. The test ends by checking that CurrentUser is
 * Alice again, that the home page is restarted, and that both account ids are held.
 */
package com.im.user.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.im.R;
import com.im.common.widget.EditTextErrorTip;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.setting.SettingsFragment;
import com.im.user.sign.LoginActivity;
import com.im.user.sign.LoginNextActivity;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubs.server.SignedInRule;

/**
 * Hold several accounts and switch: signed in as Alice, the settings' "add account" opens the
 * login, where a second account (Bob) signs up and becomes the current one, Alice's kept; the
 * settings' "switch account", confirmed, makes Alice current again and reopens the home page for
 * her.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountDialogTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void aSecondAccountThenSwitchBack() throws Exception {
        // The login screen starts from the signed-in home page. The agreement box is ticked first,
        // since sign-up opens nothing without it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(account.home, LoginActivity.class)).setup().get();
        ((CheckBox) login.findViewById(com.zenlenix.R.id.checkbox)).setChecked(true);
        clickAgain(login.findViewById(R.id.sign_up));
        LoginNextActivity signUp = Robolectric.buildActivity(LoginNextActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        EditTextErrorTip phone = signUp.findViewById(R.id.input_phone);
        EditTextErrorTip code = signUp.findViewById(R.id.input_code);
        EditTextErrorTip name = signUp.findViewById(R.id.input_name);
        View next = signUp.findViewById(R.id.btn_handle);
        phone.setText("5550111");
        next.performClick();
        // The server keys codes and logins by the country code, a space, then the number.
        String bobLogin = phone.getCountryCode() + " 5550111";
        // Waits until the code field is shown and the server has issued a code for that key, then
        // types the issued code.
        SignedInRule.waitFor("Bob's code", () -> code.getVisibility() == View.VISIBLE && account.server.store.codes.containsKey(bobLogin));
        code.setText(account.server.store.codes.get(bobLogin));
        clickAgain(next);
        SignedInRule.waitFor("the name field", () -> name.getVisibility() == View.VISIBLE);
        name.setText("Bob");
        clickAgain(next);
        // Sign-up counts as finished only once CurrentUser has moved to the id the server gave
        // Bob.
        SignedInRule.waitFor("Bob signed in", () -> account.server.store.logins.containsKey(bobLogin)
                && CurrentUser.getUserId() == account.server.store.logins.get(bobLogin));
        int bob = account.server.store.logins.get(bobLogin);
        // Alice's account stays alongside Bob's instead of being replaced.
        assertEquals(2, UserAccountManager.getInstance().getAccounts().size());

        SettingsFragment settings = null;
        for (Fragment fragment : account.home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) settings = (SettingsFragment) fragment;
        }
        while (shadowOf(account.home).getNextStartedActivity() != null) ; // screens opened before
        // The loop above drains earlier started intents, so the next started intent checked below
        // comes from the switch.
        settings.onSwitchAccountClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_switch).performClick();
        SignedInRule.waitFor("Alice current again", () -> CurrentUser.getUserId() == account.userId);
        // Reopening the home page happens after the switch, so the test waits for it separately.
        SignedInRule.waitFor("the home page for Alice", () -> shadowOf(account.home).peekNextStartedActivity() != null);
        Intent home = shadowOf(account.home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Ids are gathered into a set, so the order of getAccounts does not matter; the int ids
        // are widened to long to match.
        Set<Long> held = new HashSet<>();
        for (UserInfo info : UserAccountManager.getInstance().getAccounts()) held.add(info.getUserId());
        assertEquals(new HashSet<>(Arrays.asList((long) account.userId, (long) bob)), held);
    }

    /** The sign-up buttons take one click per half second of wall-clock time. */
    private static void clickAgain(View button) throws InterruptedException {
        // The throttle counts real time, so this sleeps just past half a second. Briefly idling
        // the main looper then lets queued work run before the click.
        Thread.sleep(510);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        button.performClick();
    }
}
