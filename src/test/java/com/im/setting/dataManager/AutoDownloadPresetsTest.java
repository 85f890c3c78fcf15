package com.im.setting.dataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The auto-download presets: on the Wi-Fi page, the low preset keeps only photos up to 512 KB,
 * a custom choice is remembered and comes back with the custom preset after another preset, and
 * the data page's reset brings back the defaults of both networks.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDownloadPresetsTest {

    @Test
    public void presetsCustomLevelAndReset() {
        SettingsManager s = SettingsManager.getInstance();
        s.setLevelCellular(1);
        s.setVideoPrivateCellular(true);
        s.setLevelWifi(2);
        Intent wifiPage = new Intent(RuntimeEnvironment.getApplication(), DataUsingControlActivity.class).putExtra(DataUsingControlActivity.EXTRA_MODE, 2);
        DataUsingControlActivity wifi = Robolectric.buildActivity(DataUsingControlActivity.class, wifiPage).setup().get();
        wifi.applyPreset(0);
        assertEquals(0, s.getLevelWifi());
        assertEquals(512, s.getPhotoLimitWifi());
        assertTrue(s.isPhotoPrivateWifi());
        assertFalse(s.isVideoPrivateWifi());
        assertFalse(s.isFileGroupWifi());
        assertEquals(1, s.getLevelCellular());
        assertTrue(s.isVideoPrivateCellular());

        // The user then allows files in groups up to 8 MB: that becomes the custom level.
        s.setFileGroupWifi(true);
        s.setFileLimitWifi(8 * 1024);
        wifi.saveCustomLimits();
        assertEquals(3, s.getLevelWifi());
        assertTrue(s.isCustomLevelWifi());

        wifi.applyPreset(2);
        assertEquals(15 * 1024, s.getVideoLimitWifi());
        assertTrue(s.isVideoPrivateWifi());
        wifi.applyPreset(3);
        assertEquals(8 * 1024, s.getFileLimitWifi());
        assertTrue(s.isFileGroupWifi());
        assertFalse(s.isFilePrivateWifi());
        assertFalse(s.isVideoPrivateWifi());
        assertEquals(3, s.getLevelWifi());

        SettingDataManagerActivity data = Robolectric.buildActivity(SettingDataManagerActivity.class).setup().get();
        data.findViewById(R.id.tv_reset_auto_download).performClick();
        assertEquals(2, s.getLevelWifi());
        assertEquals(3 * 1024, s.getFileLimitWifi());
        assertTrue(s.isFilePrivateWifi());
        assertTrue(s.isVideoPrivateWifi());
        assertEquals(1, s.getLevelCellular());
    }
}
