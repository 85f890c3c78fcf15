/*
 * Adds SettingsFragment to a bare FragmentActivity and clicks each settings row by its id. Each
 * click must record a start of the activity that the table pairs with that row. Nothing is
 * actually launched; the intents are only queued on the host.
 */
package com.im.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.im.R;
import com.im.setting.appearance.ui.SettingAppearanceActivity;
import com.im.setting.dataManager.SettingDataManagerActivity;
import com.im.setting.privacy.ui.SettingPrivacyActivity;
import com.im.setting.search.SearchSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Open the settings tab: its rows open the pages of the settings (appearance, privacy, data,
 * language, more, chat folders, devices, search).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    @Test
    public void rowsOpenTheirPages() throws InterruptedException {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingsFragment tab = new SettingsFragment();
        // commitNow attaches the fragment synchronously, so requireView below already has a view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // Each entry is {row view id, expected activity class}; the loop casts index 0 to Integer
        // and index 1 to Class.
        Object[][] rows = {
                {R.id.appearance_item, SettingAppearanceActivity.class},
                {R.id.security_item, SettingPrivacyActivity.class},
                {R.id.data_manager_item, SettingDataManagerActivity.class},
                {R.id.language_item, SettingLanguageActivity.class},
                {R.id.more_item, SettingMoreActivity.class},
                {R.id.chat_folder_item, SettingFolderListActivity.class},
                {R.id.device_item, SettingDevicesActivity.class},
                {R.id.searchSettings, SearchSettingsActivity.class},
        };
        for (Object[] row : rows) {
            // The tab takes one click per half second of wall-clock time.
            Thread.sleep(510);
            tab.requireView().findViewById((Integer) row[0]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            // Each call removes one intent from the queue, so every row is checked against the
            // intent its own click recorded.
            Intent next = shadowOf(host).getNextStartedActivity();
            assertNotNull("row opens nothing: " + ((Class<?>) row[1]).getSimpleName(), next);
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
        }
    }
}
