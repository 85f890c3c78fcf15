package com.im.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.im.R;
import com.im.setting.SettingsPagesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Edit my profile, the edit screen that the profile rows open for a result: the saved bio comes
 * back as typed; the field's clear button, shown once there is text, empties it; a username that breaks the rule (a letter, then 5 to 19 letters, digits, _ or -)
 * keeps the screen open; a good one comes back. A nickname with emoji past its 30 characters is
 * cut to fit, whole emoji only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UserProfileEditItemActivityTest {

    @Test
    public void bioAndUsernameComeBackAsSaved() {
        UserProfileEditItemActivity bio = open(5, "old bio");
        ((EditText) bio.findViewById(R.id.input_bio)).setText("Loves tea");
        save(bio);
        assertEquals(Activity.RESULT_OK, shadowOf(bio).getResultCode());
        assertEquals("Loves tea", shadowOf(bio).getResultIntent().getStringExtra("result"));
        assertEquals(5, shadowOf(bio).getResultIntent().getIntExtra(UserProfileEditItemActivity.EXTRA_KEY_PARAM, -1));

        UserProfileEditItemActivity username = open(1, "");
        EditText input = username.findViewById(R.id.edittext);
        View clear = username.findViewById(R.id.btn_clear);
        assertFalse(clear.isShown());
        input.setText("alice.b");
        SettingsPagesTest.tap(clear);
        assertEquals("", input.getText().toString());
        assertFalse(clear.isShown());
        input.setText("1alice");
        save(username);
        assertFalse(username.isFinishing());
        input.setText("alice_01");
        save(username);
        assertEquals("alice_01", shadowOf(username).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void aNicknameWithEmojiKeepsToItsLimit() {
        EditText input = open(2, "").findViewById(R.id.edittext);
        input.setText("aaaaaaaaaaaaaaaaaaaaaaaaaaaa\uD83D\uDE00\uD83D\uDE00");
        assertEquals("aaaaaaaaaaaaaaaaaaaaaaaaaaaa\uD83D\uDE00", input.getText().toString());
    }

    /** As a profile row opens it: openForResult from the calling screen. */
    private static UserProfileEditItemActivity open(int mode, String current) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UserProfileEditItemActivity.openForResult(caller, mode, current);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(UserProfileEditItemActivity.REQUEST_CODE, started.requestCode);
        Intent intent = started.intent;
        return Robolectric.buildActivity(UserProfileEditItemActivity.class, intent).setup().get();
    }

    private static void save(UserProfileEditItemActivity editor) {
        SettingsPagesTest.tapText(editor, editor.getString(R.string.common_save));
    }
}
