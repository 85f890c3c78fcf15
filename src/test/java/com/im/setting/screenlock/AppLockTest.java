/*
 * Drives the real activities under Robolectric, moving from one screen to the next by reading the
 * intent each activity started and building that activity from it. The two lock-screen tests
 * prepare shared state the same way: a passcode on the current user's ScreenLock, a reset error
 * count on the LockManager instance, the locked setting on, and lockOnHomeSimple, whose started
 * intent gives the LockActivity. Codes go in through type, which taps one key view per digit and
 * then advances the main looper. Expected wait texts come from minutes, so they follow the app's
 * plural resource rather than fixed strings.
 */
package com.im.setting.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.main.CurrentUser;
import com.im.setting.notification.ui.NotificationsPageTest;
import com.im.setting.privacy.ui.SettingPrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.stream.Stream;

/**
 * Set the app lock and unlock the app: the privacy page's "Screen lock" opens the intro, whose "Turn on
 * passcode" leads to the passcode page; the code typed twice turns the lock on and opens its options, whose
 * auto-lock choices read as delays; the lock screen's key pad then unlocks only with that code, and six wrong codes force a wait in
 * which even the right code is refused; further wrong codes make the wait 3, then 5 minutes, shown
 * rounded up to whole minutes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLockTest {

    @Test
    public void passcodeSetTwiceTurnsTheLockOn() {
        SettingPrivacyActivity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class).setup().get();
        NotificationsPageTest.tap(ChatFixture.withText(privacy.getWindow().getDecorView(), "Screen lock"));
        Intent intro = shadowOf(privacy).getNextStartedActivity();
        assertEquals(ScreenLockEnableActivity.class.getName(), intro.getComponent().getClassName());
        ScreenLockEnableActivity enable = Robolectric.buildActivity(ScreenLockEnableActivity.class, intro).setup().get();
        NotificationsPageTest.tap(ChatFixture.withText(enable.getWindow().getDecorView(), "Turn on passcode"));
        Intent entry = shadowOf(enable).getNextStartedActivity();
        assertEquals(ScreenLockPasswordActivity.class.getName(), entry.getComponent().getClassName());

        ScreenLockPasswordActivity passcode = Robolectric.buildActivity(ScreenLockPasswordActivity.class, entry).setup().get();
        EditText digits = passcode.findViewById(R.id.et_passcode_digits);
        // Setting the text twice stands for the two entries; a different second entry shows the
        // mismatch hint and leaves the lock off.
        digits.setText("246810");
        digits.setText("246811");
        assertEquals(passcode.getString(R.string.screen_lock_passcode_mismatch),
                ((TextView) passcode.findViewById(R.id.tv_passcode_hint)).getText().toString());
        assertFalse(LockManager.isLockEnabled());
        // The same code entered twice in a row then finishes the page and turns the lock on.
        digits.setText("246810");
        digits.setText("246810");

        assertTrue(passcode.isFinishing());
        assertTrue(LockManager.isLockEnabled());
        // The stored passcode is checked through the current user's ScreenLock, the same object
        // the lock-screen tests set up directly.
        assertTrue(ScreenLock.getInstanceForUid(CurrentUser.getUserId()).getPassword().checkPasscode("246810"));
        Intent options = shadowOf(passcode).getNextStartedActivity();
        assertEquals(ScreenLockActivity.class.getName(), options.getComponent().getClassName());

        // The options' auto-lock row reads its one-hour default in words, and tapping it lists the delays.
        ScreenLockActivity page = Robolectric.buildActivity(ScreenLockActivity.class, options).setup().get();
        // Idling the main looper lets posted work run before the row's text is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The text match may land on an inner view; the loop below climbs to the nearest ancestor
        // with a click listener, which is the tappable row.
        View row = ChatFixture.withText(page.getWindow().getDecorView(), "After 1 hour");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The choices are searched in the newest dialog's window, since the list opens in a dialog
        // and not in the page.
        View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Stream.of("Off", "After 1 minute", "After 5 minutes", "After 1 hour", "After 5 hours")
                .allMatch(choice -> ChatFixture.withText(list, choice) != null));
    }

    @Test
    public void lockScreenUnlocksOnlyWithTheCodeAndWaitsAfterWrongOnes() {
        Application app = RuntimeEnvironment.getApplication();
        // The passcode is set directly rather than through the settings pages, so this test does
        // not depend on the one above.
        ScreenLock.getInstanceForUid(CurrentUser.getUserId()).getPassword().setPasscode("135790");
        LockManager manager = LockManager.getInstance();
        // The error count lives on the shared LockManager instance, so it is cleared first to
        // start from zero wrong attempts.
        manager.resetErrorCount();
        manager.setLockedSetting(true);
        manager.lockOnHomeSimple(app);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());

        LockActivity lock = Robolectric.buildActivity(LockActivity.class, next).setup().get();
        type(lock, "135791");
        assertFalse(lock.isFinishing());
        // Five more wrong codes bring the total to six, which starts the wait.
        for (int i = 0; i < 5; i++) type(lock, "000000");
        TextView waitHint = lock.findViewById(R.id.unlock_wait_hint);
        assertEquals(View.VISIBLE, waitHint.getVisibility());
        assertTrue(manager.isErrorLocked());
        type(lock, "135790");
        assertFalse("unlocked during the wait", lock.isFinishing());

        // Resetting the count ends the wait; the right code then finishes the lock screen and
        // nothing is due to lock.
        manager.resetErrorCount();
        type(lock, "135790");
        assertTrue(lock.isFinishing());
        assertFalse(manager.shouldLock());
    }

    @Test
    public void waitGrowsWithFurtherWrongCodesAndCountsDownInWholeMinutes() {
        Application app = RuntimeEnvironment.getApplication();
        ScreenLock.getInstanceForUid(CurrentUser.getUserId()).getPassword().setPasscode("135790");
        LockManager manager = LockManager.getInstance();
        manager.resetErrorCount();
        manager.setLockedSetting(true);
        manager.lockOnHomeSimple(app);
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView waitHint = lock.findViewById(R.id.unlock_wait_hint);

        // Six wrong codes give the first wait, one minute.
        for (int i = 0; i < 6; i++) type(lock, "000000");
        assertEquals(minutes(lock, 1), waitHint.getText().toString());
        // 61 seconds of looper time pass the one-minute wait, so the hint is hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertEquals(View.GONE, waitHint.getVisibility());

        // The seventh wrong code gives a three-minute wait.
        type(lock, "000000");
        assertEquals(minutes(lock, 3), waitHint.getText().toString());
        // 2 minutes 30 seconds later, 30 seconds are left: shown as one minute.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(150));
        assertEquals(minutes(lock, 1), waitHint.getText().toString());
        // 31 more seconds end the three-minute wait (150 + 31 = 181 seconds) before the next wrong
        // code.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));

        // The eighth wrong code gives five minutes; 90 seconds later 210 seconds, 3.5 minutes,
        // remain, shown rounded up as 4.
        type(lock, "000000");
        assertEquals(minutes(lock, 5), waitHint.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(90));
        assertEquals(minutes(lock, 4), waitHint.getText().toString());
        // Cleared so the count does not carry over through the shared LockManager.
        manager.resetErrorCount();
    }

    /**
     * n is both the quantity that picks the plural form and the number formatted into the text.
     */
    private static String minutes(LockActivity lock, int n) {
        return lock.getResources().getQuantityString(R.plurals.str_lock_error_wait, n, n);
    }

    /** Taps the code on the lock screen's key pad; the digits are cleared shortly after a wrong one. */
    private static void type(LockActivity lock, String code) {
        for (char c : code.toCharArray()) {
            // Keys are found by the resource name lock_key_ followed by the character, so a code
            // may hold only characters with such a view; a missing one fails the assertion below.
            int id = lock.getResources().getIdentifier("lock_key_" + c, "id", lock.getPackageName());
            View key = lock.findViewById(id);
            assertNotNull("no key " + c, key);
            key.performClick();
        }
        // One second of looper time lets the screen handle the code before the next call types
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}
