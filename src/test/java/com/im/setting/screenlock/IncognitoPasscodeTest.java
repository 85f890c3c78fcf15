package com.im.setting.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.im.main.CurrentUser;
import com.im.notebook.offline.OfflineNotesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.feature.Feature;

/**
 * Use the incognito passcode: with the lab feature on, the incognito page's switch asks for a code (typed twice);
 * the lock screen then takes that code as the incognito code: the app enters incognito mode, the lock is cleared
 * and the offline notes open in place of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class IncognitoPasscodeTest {

    @Test
    public void incognitoCodeOpensTheOfflineNotes() {
        DestructionPasscodeTest.switchOn(Feature.INCOGNITO_PASSWORD, "246802");
        ScreenLock lock = ScreenLock.getInstanceForUid(CurrentUser.getUserId());
        assertTrue(lock.getIncognitoPassword().isPasswordActive());

        LockActivity lockScreen = DestructionPasscodeTest.typeOnLockScreen("246802");
        assertTrue(lock.isIncognitoMode());
        assertFalse(LockManager.getInstance().shouldLock());
        Intent next = shadowOf(lockScreen).getNextStartedActivity();
        assertNotNull("no offline notes", next);
        assertEquals(OfflineNotesActivity.class.getName(), next.getComponent().getClassName());
    }
}
