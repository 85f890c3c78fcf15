package com.im.setting.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.setting.SettingDevicesActivity;
import com.im.setting.SettingsPagesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Search settings: a word typed in the settings search finds the setting of that name; tapping
 * the result, "Create a paper key", opens the page that holds it, told which setting to show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SearchSettingsTest {

    @Test
    public void foundSettingOpensItsPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchSettingsActivity.start(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        SearchSettingsActivity search = Robolectric.buildActivity(SearchSettingsActivity.class, next).setup().get();
        RecyclerView list = search.findViewById(R.id.settingsList);

        ((EditText) search.findViewById(R.id.search)).setText("paper key");
        // The settings are searched off the main thread and the results posted back to it.
        for (long end = System.currentTimeMillis() + 10_000; list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        SettingsPagesTest.tapText(search, search.getString(R.string.create_paperkey));

        Intent opened = shadowOf(search).getNextStartedActivity();
        assertNotNull("the result opens nothing", opened);
        assertEquals(SettingDevicesActivity.class.getName(), opened.getComponent().getClassName());
        Setting target = (Setting) opened.getSerializableExtra("KEY_TARGET_SETTINGS");
        assertEquals(R.string.create_paperkey, target.getNameRes());
        assertTrue(target.getCategory() == SettingCategory.Devices.INSTANCE);
    }
}
