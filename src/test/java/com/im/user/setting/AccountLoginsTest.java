package com.im.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.im.R;
import com.im.contact.ContactFixture;
import com.im.setting.SettingsPagesTest;
import com.im.user.uinfo.UserAccountManager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;

import stubs.server.SignedInRule;

/**
 * The account's ways to sign in, in one signed-in session:
 * <ul>
 * <li>Change phone: on the screen that "phone" in my profile opens, a number typed can be cleared with the field's
 * clear button; a new number gets a code ("Get code": SEND_CODE), and with that code "next" moves the account to the
 * new number (UPDATE_PHONE): the server signs it in by the new number, no longer by the old one, and the app shows
 * the new one.</li>
 * <li>Bind an email: "email" in my profile, with no email yet, opens the bind screen; the address gets
 * a code (SEND_CODE), and with that code "done" binds it (UPDATE_EMAIL): the server then signs the
 * account in by that email too.</li>
 * <li>Set the account password and recovery email: from the password intro, "add password" leads
 * through the password, its confirmation and a recovery email; the code mailed to that address
 * turns two-step verification on (UPDATE_VERIFICATION_SETTING): the server keeps the password and
 * the email.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginsTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void phoneEmailAndPasswordAreSet() throws Exception {
        // Change phone.
        {
            UpdatePhoneActivity screen = Robolectric.buildActivity(UpdatePhoneActivity.class,
                    new Intent(account.home, UpdatePhoneActivity.class)).setup().get();
            EditText number = screen.findViewById(R.id.input_phone);
            number.setText("5550100");
            SettingsPagesTest.tap(screen.findViewById(R.id.btn_clear)); // a mistyped number cleared
            assertEquals("", number.getText().toString());
            number.setText("5550199");
            SettingsPagesTest.tapText(screen, screen.getString(R.string.check_code));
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

        // Bind an email.
        {
            UserProfileSettingActivity.start(account.home);
            UserProfileSettingActivity profile = Robolectric.buildActivity(UserProfileSettingActivity.class,
                    shadowOf(account.home).getNextStartedActivity()).setup().get();
            SettingsPagesTest.tapText(profile, profile.getString(R.string.e_mail));
            ShadowActivity.IntentForResult open = shadowOf(profile).getNextStartedActivityForResult();
            assertEquals(UpdateEmailActivity.class.getName(), open.intent.getComponent().getClassName());
            UpdateEmailActivity screen = Robolectric.buildActivity(UpdateEmailActivity.class, open.intent).setup().get();
            account.settle();

            ((EditText) screen.findViewById(R.id.input_email)).setText("alice@mail.example");
            screen.findViewById(R.id.send_verify_code).performClick();
            String login = "alice@mail.example";
            enterCode(account, screen, login);

            SignedInRule.waitFor("the screen closing", screen::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            synchronized (account.server.store) {
                assertEquals("alice@mail.example", ContactFixture.account(account, account.userId).email);
                assertEquals(Integer.valueOf(account.userId), account.server.store.logins.get(login));
            }
        }

        // Set the account password and recovery email.
        {
            PasswordIntroActivity intro = Robolectric.buildActivity(PasswordIntroActivity.class,
                    new Intent(account.home, PasswordIntroActivity.class)).setup().get();
            intro.findViewById(R.id.btn_add_pwd).performClick();
            SettingPasswordActivity screen = Robolectric.buildActivity(SettingPasswordActivity.class,
                    shadowOf(intro).getNextStartedActivity()).setup().get();
            String next = screen.getString(R.string.next);

            ((EditText) page(screen).findViewById(R.id.input)).setText("secret-42");
            SettingsPagesTest.tapText(screen, next);
            afterClick();
            ((EditText) page(screen).findViewById(R.id.input)).setText("secret-42");
            SettingsPagesTest.tapText(screen, next);
            afterClick();
            ((EditText) page(screen).findViewById(R.id.input)).setText("alice@example.org");
            SettingsPagesTest.tapText(screen, next);
            SignedInRule.waitFor("the code page", () -> page(screen).findViewById(R.id.input_1) != null);

            String code;
            synchronized (account.server.store) {
                code = account.server.store.codes.get("alice@example.org");
            }
            assertNotNull(code);
            View codePage = page(screen);
            int[] boxes = {R.id.input_1, R.id.input_2, R.id.input_3, R.id.input_4, R.id.input_5, R.id.input_6};
            for (int i = 0; i < boxes.length; i++) {
                ((EditText) codePage.findViewById(boxes[i])).setText(code.substring(i, i + 1));
            }
            SignedInRule.waitFor("two-step on", () -> ContactFixture.account(account, account.userId).password != null);
            assertEquals("alice@example.org", ContactFixture.account(account, account.userId).email);
            byte[] hash = MessageDigest.getInstance("SHA-256").digest("secret-42".getBytes(StandardCharsets.UTF_8));
            assertEquals(Arrays.toString(hash), Arrays.toString(ContactFixture.account(account, account.userId).password));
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

    /** "Next" takes a second tap 800 ms after the first, then one per 300 ms of the app's clock. */
    private static void afterClick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    }

    /** The page that the screen shows now (the last one added). */
    private static View page(SettingPasswordActivity screen) {
        ViewGroup content = screen.findViewById(R.id.content_container);
        return content.getChildAt(content.getChildCount() - 1);
    }
}
