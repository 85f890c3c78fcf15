package com.im.user.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.im.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.SignedInRule;

/**
 * Edit my profile: from the profile screen the nickname and the bio rows open the edit screen;
 * what is saved there goes to the server (UPDATE_USER) and shows on the profile screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void nicknameAndBioAreSavedToTheServer() throws Exception {
        UserProfileSettingActivity.start(account.home);
        Intent open = shadowOf(account.home).getNextStartedActivity();
        UserProfileSettingActivity profile = Robolectric.buildActivity(UserProfileSettingActivity.class, open).setup().get();
        SignedInRule.idle();

        edit(profile, R.id.nick_layout, R.id.edittext, "Alice Smith");
        SignedInRule.waitFor("the new nickname on the server", () -> "Alice Smith".equals(serverAccount().name));

        edit(profile, R.id.layout_bio, R.id.input_bio, "Loves tea");
        SignedInRule.waitFor("the bio on the server", () -> !serverAccount().bio.isEmpty());
        assertEquals("Loves tea", serverAccount().bio.toStringUtf8());
    }

    /** A row of the profile opens the edit screen; the text is typed and saved; the result comes back. */
    private static void edit(UserProfileSettingActivity profile, int row, int input, String text) {
        profile.findViewById(row).performClick();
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
