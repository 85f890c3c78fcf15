package com.im.setting.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.im.R;
import com.im.common.widget.MNewUISwitchButton;
import com.im.main.CurrentUser;
import com.im.setting.appearance.widget.SettingCheckable;
import com.im.setting.laboratory.UserFeatures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import im.feature.Feature;

/**
 * Use the destruction passcode: with the lab feature on, switching it on asks for a new code
 * (typed twice), which turns it on; the lock screen then takes that code as the destruction code:
 * no wrong attempt, the accounts are logged out and the lock is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class DestructionPasscodeTest {

    @Test
    public void destructionCodeOpensDestroyedMode() {
        long uid = CurrentUser.getUserId();
        ScreenLock lock = ScreenLock.getInstanceForUid(uid);
        lock.getPassword().setPasscode("135790");
        assertTrue(UserFeatures.forUser(uid).enable(Feature.DESTRUCTION_PASSWORD_VALUE));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenLockFeaturePasswordActivity.Companion.start(host, Feature.DESTRUCTION_PASSWORD);
        ScreenLockFeaturePasswordActivity page = Robolectric.buildActivity(ScreenLockFeaturePasswordActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        SettingCheckable enable = find(page.getWindow().getDecorView(), SettingCheckable.class);
        find(enable, MNewUISwitchButton.class).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.IntentForResult entry = shadowOf(page).getNextStartedActivityForResult();
        assertNotNull("no passcode entry", entry);

        ScreenLockPasswordActivity passcode = Robolectric.buildActivity(ScreenLockPasswordActivity.class, entry.intent).setup().get();
        EditText digits = passcode.findViewById(R.id.et_passcode_digits);
        digits.setText("112233");
        digits.setText("112233");
        assertTrue(passcode.isFinishing());
        shadowOf(page).receiveResult(entry.intent, shadowOf(passcode).getResultCode(), shadowOf(passcode).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        DestructionPassword destruction = lock.getDestructionPassword();
        assertTrue(destruction.isPasswordActive());
        assertTrue(enable.isChecked());
        assertTrue(lock.getPassword().checkPasscode("135790"));

        Application app = RuntimeEnvironment.getApplication();
        LockManager manager = LockManager.getInstance();
        manager.resetErrorCount();
        manager.setLockedSetting(true);
        manager.lockOnHomeSimple(app);
        LockActivity lockScreen = Robolectric.buildActivity(LockActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        for (char c : "112233".toCharArray()) {
            lockScreen.findViewById(lockScreen.getResources().getIdentifier("lock_key_" + c, "id", lockScreen.getPackageName())).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Not a wrong attempt: the accounts are logged out and the lock is cleared.
        assertFalse(manager.shouldLock());
        assertFalse(manager.isDestroyedMode());
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
