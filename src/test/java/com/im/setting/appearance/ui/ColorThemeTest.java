/*
 * Drives the colour theme flow under Robolectric. A plain host activity starts the appearance page
 * for a result, and the last preset swatch launches the colour editor. The editor's right-hand
 * action-bar button commits a typed hex value. The assertions then read the stored theme from the
 * per-user AppearanceManager, so the check relies on CurrentUser giving the same user the
 * activities write for.
 */
package com.im.setting.appearance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Change appearance (theme colour): the appearance page's custom colour opens the colour editor;
 * a colour typed there and set becomes the app's theme colour and heads the colour history.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorThemeTest {

    @Test
    public void aCustomColourBecomesTheTheme() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // start is called on a real host so the intent it fires can be replayed below into a
        // SettingAppearanceActivity, keeping whatever extras start puts on it.
        SettingAppearanceActivity.start(host);
        SettingAppearanceActivity page = Robolectric.buildActivity(SettingAppearanceActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // Runs posted main-looper work so that setup has finished before the preset picker's
        // children are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup presets = page.findViewById(R.id.colorPresetsPicker);
        // The picker's last child is tapped as the custom-colour entry; the next assertion fails
        // unless that tap starts the colour editor for a result.
        presets.getChildAt(presets.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(SettingColorThemeActivity.class.getName(), started.intent.getComponent().getClassName());

        SettingColorThemeActivity editor = Robolectric.buildActivity(SettingColorThemeActivity.class, started.intent).setup().get();
        ((EditText) editor.findViewById(R.id.roundColorEditView)).setText("#3366CC");
        // The right-hand action-bar text view acts as the editor's confirm button here, and idling
        // afterwards lets any posted save run before the checks.
        editor.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        AppearanceManager appearance = AppearanceManager.getInstance(CurrentUser.getUserId());
        // Color.parseColor turns a six-digit #RRGGBB into an opaque ARGB int, so #3366CC compares
        // as 0xFF3366CC in both checks.
        assertEquals(Color.parseColor("#3366CC"), appearance.getColorTheme(true).getThemeColor());
        // Index 0 of the history must be the colour just set, so the history lists the newest
        // colour first.
        assertEquals(Color.parseColor("#3366CC"), appearance.getColorThemeHistory().get(0).getThemeColor());
    }
}
