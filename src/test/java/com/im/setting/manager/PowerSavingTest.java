package com.im.setting.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Save power: the battery threshold the user picks is kept, and below it animations and
 * auto-play are turned off; above it the user's own performance choices apply again.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerSavingTest {

    @Test
    public void batteryBelowThresholdTurnsEffectsOff() {
        Application app = RuntimeEnvironment.getApplication();
        Performance.PowerSaving saving = Performance.PowerSaving.INSTANCE;

        // "Always" saves power whatever the battery; the user's choices are then ignored.
        saving.setThreshold(Performance.PowerSaving.fullThreshold);
        assertTrue(Performance.PowerSaving.isActive());
        assertFalse(Performance.isFlagEnabled(Performance.flagAutoPlayVideo));
        Performance.INSTANCE.setFlagEnabled(Performance.flagAutoPlayGif, false);

        // The battery reports 80 %.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
        app.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();

        saving.setThreshold(50);
        assertEquals(50, saving.getThreshold());
        assertFalse(Performance.PowerSaving.isActive());
        assertTrue(Performance.isFlagEnabled(Performance.flagAutoPlayVideo));
        assertTrue("change made while saving power was kept",
                Performance.isFlagEnabled(Performance.flagAutoPlayGif));

        saving.setThreshold(90);
        assertTrue(Performance.PowerSaving.isActive());
        assertFalse(Performance.isFlagEnabled(Performance.flagReduceMotion));

        // Off again: the user's own choice is kept and read back.
        saving.setThreshold(Performance.PowerSaving.emptyThreshold);
        assertFalse(Performance.PowerSaving.isActive());
        Performance.INSTANCE.setFlagEnabled(Performance.flagAutoPlayGif, false);
        assertFalse(Performance.isFlagEnabled(Performance.flagAutoPlayGif));
        assertTrue(Performance.isFlagEnabled(Performance.flagAutoPlayVideo));

        saving.setThreshold(150);
        assertEquals(Performance.PowerSaving.fullThreshold, saving.getThreshold());
    }
}
