package com.im.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.R;
import com.im.common.widget.dialog.QrCodeDialog;
import com.im.contact.ContactFixture;
import com.im.setting.SettingsPagesTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;

/**
 * My profile and account, in one signed-in session:
 * <ul>
 * <li>My QR code: on my profile screen, "my QR code" opens the QR card with my name and the code that
 * another user scans to find me. (What the code holds can't be read back here: the card draws it
 * through a Canvas, which Robolectric's portable graphics don't paint.)</li>
 * <li>Edit my profile: from the profile screen the nickname and the bio rows open the edit screen;
 * what is saved there goes to the server (UPDATE_USER) and shows on the profile screen.</li>
 * <li>Delete the account (last, as it ends the session): the privacy settings open the delete screen; the
 * account's phone entered again and the deletion confirmed, the server deletes the account (DELETE_ACCOUNT)
 * and its phone no longer signs in; the screen closes.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void qrCardProfileEditsAndAccountDeletion() throws Exception {
        // My QR code: the card opens with my name.
        {
            UserProfileSettingActivity.start(account.home);
            UserProfileSettingActivity profile = Robolectric.buildActivity(UserProfileSettingActivity.class,
                    shadowOf(account.home).getNextStartedActivity()).setup().get();
            SettingsPagesTest.tapText(profile, profile.getString(R.string.qrcode_mine));
            SignedInRule.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof QrCodeDialog && dialog.isShowing());

            Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
            assertEquals("Alice", ((TextView) dialog.findViewById(com.dorlalor.im.R.id.name)).getText().toString());
            assertTrue(qr.getWidth() > 0 && qr.getWidth() == qr.getHeight());
        }

        // Edit my profile: nickname and bio.
        {
            UserProfileSettingActivity.start(account.home);
            Intent open = shadowOf(account.home).getNextStartedActivity();
            UserProfileSettingActivity profile = Robolectric.buildActivity(UserProfileSettingActivity.class, open).setup().get();
            SignedInRule.idle();

            edit(profile, profile.getString(R.string.nickname), R.id.edittext, "Alice Smith");
            SignedInRule.waitFor("the new nickname on the server", () -> "Alice Smith".equals(serverAccount().name));

            edit(profile, profile.getString(R.string.setting_bio), R.id.input_bio, "Loves tea");
            SignedInRule.waitFor("the bio on the server", () -> !serverAccount().bio.isEmpty());
            assertEquals("Loves tea", serverAccount().bio.toStringUtf8());
        }

        // Delete the account: the phone again, then confirm.
        {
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

    /** The row of the profile that shows these words opens the edit screen; the text is typed and saved; the result comes back. */
    private static void edit(UserProfileSettingActivity profile, String row, int input, String text) {
        SettingsPagesTest.tapText(profile, row);
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        UserProfileEditItemActivity editor = Robolectric.buildActivity(UserProfileEditItemActivity.class, request.intent).setup().get();
        ((EditText) editor.findViewById(input)).setText(text);
        editor.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        ShadowActivity result = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        shadowOf(profile).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
        SignedInRule.idle();
    }

    private stubs.server.Store.Account serverAccount() {
        synchronized (account.server.store) {
            return account.server.store.accounts.get(account.userId);
        }
    }
}
