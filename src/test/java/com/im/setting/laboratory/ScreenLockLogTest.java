/*
 * Sets the screen-lock log feature to enabled in the stub server's account store, opens the lab
 * page, and waits until the app's own feature set reports the feature as on. It then sets a
 * passcode, starts the lock screen from the home activity and types one wrong code and one right
 * code through the `type` helper. The lab activity opened first is reused afterwards to find the
 * feature's row and to launch the log page. The log list is polled until it holds exactly two
 * entries.
 */
package com.im.setting.laboratory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.main.CurrentUser;
import com.im.setting.screenlock.LockActivity;
import com.im.setting.screenlock.LockManager;
import com.im.setting.screenlock.ScreenLock;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import im.feature.Feature;
import im.feature.FeatureState;
import stubs.server.SignedInRule;

/**
 * Unlock attempts are logged: with the screen-lock log feature on, a wrong code and then the right
 * one on the lock screen are recorded, and the log page lists both attempts with this device.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockLogTest {
    /**
     * The rule provides the signed-in user id, the stub server with its store, and the home
     * activity that the lock screen is started from.
     */
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aFailedAndASuccessfulUnlockAreListed() throws Exception {
        // The store is read and written only while holding its monitor, here and in the other
        // tests of this package.
        synchronized (signedIn.server.store) {
            signedIn.server.store.account(signedIn.userId).features.put(Feature.SCREEN_LOCK_LOG_VALUE, FeatureState.ENABLED_VALUE);
        }
        LaboratoryActivity lab = LaboratoryTest.open(signedIn);
        // Polls rather than asserting at once, because the app gets the feature's state from the
        // server asynchronously.
        SignedInRule.waitFor("the feature on in the app", () -> UserFeatures.current().isEnabled(Feature.SCREEN_LOCK_LOG));

        // With "135790" as the stored passcode, "000000" typed below is the failed attempt and
        // "135790" the successful one.
        ScreenLock.getInstanceForUid(CurrentUser.getUserId()).getPassword().setPasscode("135790");
        // The lock is switched on before `lockOnHomeSimple`; the intent that home then starts is
        // taken on the next lines as the lock screen.
        LockManager.getInstance().setLockedSetting(true);
        LockManager.getInstance().lockOnHomeSimple(signedIn.home);
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
        type(lock, "000000");
        type(lock, "135790");
        // The lock activity finishing is the sign that the right code was accepted.
        SignedInRule.waitFor("unlocked", lock::isFinishing);

        // The lab's row of this feature (its number, 10) offers "view", which opens the log.
        SignedInRule.waitFor("the feature's row", () -> lab.findViewById(R.id.description) != null);
        View row = lab.findViewById(R.id.description);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        // Runs pending work so that the dialog opened by the tap exists before it is read.
        SignedInRule.idle();
        // "view" is looked up in the latest dialog's window, not in the lab page.
        ChatFixture.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), lab.getString(R.string.view));
        ScreenLockLogActivity page = Robolectric.buildActivity(ScreenLockLogActivity.class, shadowOf(lab).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.list);
        List<View> entries = new ArrayList<>();
        SignedInRule.waitFor("both attempts listed", () -> {
            // Each poll lays the page out again so that the list binds rows for data that arrived
            // meanwhile. `entries` is rebuilt on every poll, and children without a status icon
            // are not counted.
            ChatFixture.layOut(page);
            entries.clear();
            for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.status_icon) != null) entries.add(list.getChildAt(i));
            return entries.size() == 2;
        });
        for (View entry : entries) {
            assertNotNull(((ImageView) entry.findViewById(R.id.status_icon)).getDrawable());
            // Under Robolectric, `Build.MODEL` is the emulated device's model, so each entry must
            // name this device.
            assertEquals(Build.MODEL, ((TextView) entry.findViewById(R.id.information)).getText().toString());
        }
    }

    /** Taps the code on the lock screen's key pad. */
    private static void type(LockActivity lock, String code) {
        for (char c : code.toCharArray()) {
            lock.findViewById(lock.getResources().getIdentifier("lock_key_" + c, "id", lock.getPackageName())).performClick();
        }
        // After each code, one second of main-looper time lets work posted by the lock screen run
        // before the next code is typed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}
