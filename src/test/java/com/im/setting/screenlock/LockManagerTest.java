/*
 * Calls LockManager and the current user's ScreenLock directly; only lockOnHomeSimple is checked
 * through the activity it starts. The first test follows the lock from off to enabled to due and
 * toggles destroyed mode; the second counts wrong attempts up to the wait and clears them.
 */
package com.im.setting.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.im.main.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app lock: a passcode set in the settings turns the lock on, a due lock opens the lock
 * screen, only the passcode unlocks, and wrong attempts force a wait.
 */
@RunWith(RobolectricTestRunner.class)
public class LockManagerTest {

    @Test
    public void passcodeLockAsksForThePasscode() {
        Application app = RuntimeEnvironment.getApplication();
        ScreenLock lock = ScreenLock.getInstanceForUid(CurrentUser.getUserId());
        LockManager manager = LockManager.getInstance();
        assertFalse(LockManager.isLockEnabled());

        lock.getPassword().setPasscode("135790");
        assertTrue(LockManager.isLockEnabled());
        // clearLockState leaves the lock enabled but not due, so shouldLock stays false until
        // setLockedSetting(true).
        manager.clearLockState();
        assertFalse(manager.shouldLock());

        manager.setLockedSetting(true);
        assertTrue(manager.shouldLock());
        manager.lockOnHomeSimple(app);
        // The lock screen is found as the next activity started on the application.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no lock screen", next);
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(lock.getPassword().checkPasscode("000000"));
        assertTrue(lock.getPassword().checkPasscode("135790"));

        // Destroyed mode is left again once it was entered.
        assertTrue(manager.setDestroyedMode(true));
        assertTrue(manager.isDestroyedMode());
        assertTrue(manager.setDestroyedMode(false));
        assertFalse(manager.isDestroyedMode());
    }

    @Test
    public void wrongAttemptsForceAWait() {
        LockManager manager = LockManager.getInstance();
        manager.resetErrorCount();
        // Five wrong attempts cause no wait; the sixth starts one with a positive remaining time.
        for (int i = 0; i < 5; i++) manager.recordUnlockError();
        assertFalse(manager.isErrorLocked());
        manager.recordUnlockError();
        assertTrue(manager.isErrorLocked());
        assertTrue(manager.getRemainingErrorTime() > 0);
        // Resetting ends the wait at once.
        manager.resetErrorCount();
        assertFalse(manager.isErrorLocked());
    }
}
