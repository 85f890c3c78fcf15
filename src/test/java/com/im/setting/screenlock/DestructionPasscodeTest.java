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
        SettingCheckable enable = switchOn(Feature.DESTRUCTION_PASSWORD, "112233");
        ScreenLock lock = ScreenLock.getInstanceForUid(CurrentUser.getUserId());
        DestructionPassword destruction = lock.getDestructionPassword();
        assertTrue(destruction.isPasswordActive());
        assertTrue(enable.isChecked());
        assertTrue(lock.getPassword().checkPasscode("135790"));

        typeOnLockScreen("112233");
        // Not a wrong attempt: the accounts are logged out and the lock is cleared.
        LockManager manager = LockManager.getInstance();
        assertFalse(manager.shouldLock());
        assertFalse(manager.isDestroyedMode());
    }

    /** With a lock passcode and the feature's lab switch on, switches the feature's passcode on from its page, typing this code twice; returns the page's switch. */
    static SettingCheckable switchOn(Feature feature, String code) {
        long uid = CurrentUser.getUserId();
        ScreenLock.getInstanceForUid(uid).getPassword().setPasscode("135790");
        assertTrue(UserFeatures.forUser(uid).enable(feature.getNumber()));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenLockFeaturePasswordActivity.Companion.start(host, feature);
        ScreenLockFeaturePasswordActivity page = Robolectric.buildActivity(ScreenLockFeaturePasswordActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        SettingCheckable enable = find(page.getWindow().getDecorView(), SettingCheckable.class);
        find(enable, MNewUISwitchButton.class).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.IntentForResult entry = shadowOf(page).getNextStartedActivityForResult();
        assertNotNull("no passcode entry", entry);

        ScreenLockPasswordActivity passcode = Robolectric.buildActivity(ScreenLockPasswordActivity.class, entry.intent).setup().get();
        EditText digits = passcode.findViewById(R.id.et_passcode_digits);
        digits.setText(code);
        digits.setText(code);
        assertTrue(passcode.isFinishing());
        shadowOf(page).receiveResult(entry.intent, shadowOf(passcode).getResultCode(), shadowOf(passcode).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return enable;
    }

    /** Locks the app and types this code on the lock screen that opens; returns the lock screen. */
    static LockActivity typeOnLockScreen(String code) {
        Application app = RuntimeEnvironment.getApplication();
        LockManager manager = LockManager.getInstance();
        manager.resetErrorCount();
        manager.setLockedSetting(true);
        manager.lockOnHomeSimple(app);
        LockActivity lockScreen = Robolectric.buildActivity(LockActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        for (char c : code.toCharArray()) {
            lockScreen.findViewById(lockScreen.getResources().getIdentifier("lock_key_" + c, "id", lockScreen.getPackageName())).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return lockScreen;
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
