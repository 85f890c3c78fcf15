package com.im.setting.appearance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;

import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Change appearance: the settings tab opens the appearance page; picking night there closes the
 * page with the choice, which the main screen stores as the manual night mode.
 */
@RunWith(RobolectricTestRunner.class)
public class NightModeTest {

    @After
    public void followSystemAgain() {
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
        page.findViewById(R.id.nightType).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("the page stays open", page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertTrue(result.getBooleanExtra("night_model", false));

        assertTrue(AppearanceManager.handleActivityResult(CurrentUser.getUserId(), host,
                started.requestCode, Activity.RESULT_OK, result));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(AppearanceManager.isNightModeResources(null));
    }
}
