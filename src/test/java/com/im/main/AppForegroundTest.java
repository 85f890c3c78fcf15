package com.im.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.im.setting.screenlock.LockActivity;
import com.im.setting.screenlock.LockManager;
import com.im.setting.screenlock.ScreenLock;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Know foreground/background: leaving the app arms the app lock (a passcode with an auto-lock
 * after a second); back once that is due, the home page opens the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppForegroundTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void leavingArmsTheLockAndReturningLocks() throws Exception {
        ScreenLock lock = ScreenLock.getInstanceForUid(signedIn.userId);
        lock.getPassword().setPasscode("135790");
        lock.setAutoLockInterval(1000L);
        signedIn.settle();
        MainActivity home = signedIn.home;
        while (shadowOf(home).getNextStartedActivity() != null) ; // screens opened before

        signedIn.toBackground();
        SignedInRule.waitFor("the lock due", () -> LockManager.getInstance().shouldLock());
        signedIn.toForeground();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull("no lock screen", next);
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
        signedIn.settle();
    }
}
