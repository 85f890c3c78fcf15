/*
 * Walks the night-mode choice from the appearance page back through
 * AppearanceManager.handleActivityResult, then renders SettingsFragment to check its colours. The
 * page returns its choice as the night_model boolean extra. The test feeds that result, with the
 * host's request code, to handleActivityResult. That call must report the result as handled and
 * set AppCompatDelegate's default mode to MODE_NIGHT_YES. That default is static for the whole
 * process, so the @After method restores following the system before the next test.
 */
package com.im.setting.appearance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;

import com.im.R;
import com.im.setting.SettingsPagesTest;
import com.im.main.CurrentUser;
import com.im.setting.SettingsFragment;
import com.im.setting.appearance.AppearanceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Change appearance: the settings tab opens the appearance page; picking night there closes the
 * page with the choice, which the main screen stores as the manual night mode; the settings tab
 * then shows its night colours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NightModeTest {

    @After
    public void followSystemAgain() {
        // Runs even when the test fails, so a failed run does not leave the manual night mode
        // behind for other tests.
        AppearanceManager.getInstance(CurrentUser.getUserId()).setFollowSystemNightMode(true, null);
    }

    @Test
    public void pickingNightStoresTheManualNightMode() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingAppearanceActivity.start(host);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("no appearance page", started);
        assertEquals(SettingAppearanceActivity.class.getName(), started.intent.getComponent().getClassName());

        SettingAppearanceActivity page = Robolectric.buildActivity(SettingAppearanceActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsPagesTest.tapText(page, page.getString(R.string.appearance_night));
        shadowOf(Looper.getMainLooper()).idle();

        // The message is what a failure prints, i.e. the page did not finish after night was
        // picked.
        assertTrue("the page stays open", page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertTrue(result.getBooleanExtra("night_model", false));

        // The request code captured from the host is passed back so the manager can tell the
        // result belongs to its appearance request; true means it consumed it.
        assertTrue(AppearanceManager.handleActivityResult(CurrentUser.getUserId(), host,
                started.requestCode, Activity.RESULT_OK, result));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(AppearanceManager.isNightModeResources(null));

        // the settings tab, shown again, takes the night colours: a dark background, light text
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SettingsFragment tab = new SettingsFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // brightness below 0x80 means dark, e.g. 0xFF121212 averages to 18; the messages name what
        // a failure found instead.
        assertTrue("a light background", brightness(((ColorDrawable) home.getWindow().getDecorView().getBackground()).getColor()) < 0x80);
        assertTrue("dark text", brightness(((TextView) tab.requireView().findViewById(R.id.appearance_item)).getCurrentTextColor()) > 0x80);
        // Under night mode this colour resource must resolve to its night value, 0xFF121212.
        assertEquals(0xFF121212, home.getColor(R.color.color_fff6f6f6_ff121212));
    }

    /**
     * Averages the red, green and blue channels and ignores alpha, giving 0 to 255; e.g.
     * 0xFF121212 gives (18 + 18 + 18) / 3 = 18.
     */
    private static int brightness(int color) {
        return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
    }
}
