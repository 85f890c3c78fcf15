package com.im.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.im.R;
import com.im.contact.ContactFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;

import stubs.server.SignedInRule;

/**
 * Set the account password and recovery email: from the password intro, "add password" leads
 * through the password, its confirmation and a recovery email; the code mailed to that address
 * turns two-step verification on (UPDATE_VERIFICATION_SETTING): the server keeps the password and
 * the email.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPasswordActivityTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void passwordAndRecoveryEmailTurnTwoStepOn() throws Exception {
        PasswordIntroActivity intro = Robolectric.buildActivity(PasswordIntroActivity.class,
                new Intent(account.home, PasswordIntroActivity.class)).setup().get();
        intro.findViewById(R.id.btn_add_pwd).performClick();
        SettingPasswordActivity screen = Robolectric.buildActivity(SettingPasswordActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        View next = screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);

        ((EditText) page(screen).findViewById(R.id.input)).setText("secret-42");
        next.performClick();
        afterClick();
        ((EditText) page(screen).findViewById(R.id.input)).setText("secret-42");
        next.performClick();
        afterClick();
        ((EditText) page(screen).findViewById(R.id.input)).setText("alice@example.org");
        next.performClick();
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
