package com.im.setting.notification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.widget.MNewUISwitchButton;
import com.im.databinding.NotificationsAndSoundsBinding;
import com.im.setting.appearance.widget.SettingCheckable;
import com.im.setting.notification.AppNotificationManager;
import com.im.setting.notification.InternetConnection;
import com.im.setting.notification.NotificationPermissionCause;
import com.im.setting.notification.TroubleshootingCause;
import com.zenlenix.database.RowNotificationSetting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import im.SharedPreference;
import stubs.server.SignedInRule;

/**
 * The notification pages, in one signed-in session:
 * <ul>
 * <li>Troubleshoot notifications: the troubleshooting page runs its checks (permission, app notices,
 * do-not-disturb, connection, push) one row each; when they are done, "copy" puts the report on
 * the clipboard.</li>
 * <li>Set notification preferences: the settings tab's "Notifications and sounds" row opens the page;
 * the switch named "Notifications" under "Private chats", tapped off, stores it and sends it to the
 * server; "In-app sounds" tapped off stores it; "Do not disturb" tapped on shows its hours.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NotificationsPageTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void troubleshootingReportAndPreferences() throws Exception {
        // Troubleshoot notifications.
        {
            SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
            NotificationTroubleshootingActivity.start(signedIn.home);
            Intent started = shadowOf(signedIn.home).getNextStartedActivity();
            NotificationTroubleshootingActivity page = Robolectric.buildActivity(NotificationTroubleshootingActivity.class, started).setup().get();
            RecyclerView causes = page.findViewById(R.id.causeList);
            assertEquals(5, causes.getAdapter().getItemCount() - 1);

            View copy = page.findViewById(R.id.copyDiagnosticLogs);
            SignedInRule.waitFor("the checks done", copy::isEnabled);
            copy.performClick();
            ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            String report = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
            for (TroubleshootingCause cause : TroubleshootingCause.CauseRegistry.INSTANCE.getAll()) {
                assertTrue(report, report.contains(cause.getTitle() + ": "));
            }
            assertTrue(report, report.contains(InternetConnection.INSTANCE.getTitle() + ": Passed"));
            assertTrue(report, report.contains(NotificationPermissionCause.INSTANCE.getTitle() + ": Passed"));
        }

        // Set notification preferences.
        {
            AppNotificationManager manager = AppNotificationManager.getInstance(signedIn.userId);
            SignedInRule.waitFor("the notification settings loaded", manager::isInitialized);
            Intent open = openFromSettingsTab(signedIn, "Notifications and sounds");
            assertEquals(NotificationsAndSoundsActivity.class.getName(), open.getComponent().getClassName());
            NotificationsAndSoundsActivity page = Robolectric.buildActivity(NotificationsAndSoundsActivity.class, open).setup().get();
            SignedInRule.idle();
            View root = page.getWindow().getDecorView();
            assertTrue(manager.getDefaultNotificationSetting(RowNotificationSetting.Type.PrivateDefault).getEnable());
            assertTrue(manager.isShakeEnabled());

            // Private chats' notifications off: stored and sent as the private default's server copy.
            Thread.sleep(510); // a switch takes one tap per half second of wall-clock time, as the row before
            tap(switchOf(root, "Private chats", "Notifications"));
            SignedInRule.waitFor("the setting on the server", () -> {
                synchronized (signedIn.server.store) {
                    for (SharedPreference pref : signedIn.server.store.account(signedIn.userId).prefs.values()) {
                        if (pref.getKey().equals("ringtone_single") && pref.getValue().contains("\"enable\":0")) return true;
                    }
                    return false;
                }
            });
            assertFalse(manager.getDefaultNotificationSetting(RowNotificationSetting.Type.PrivateDefault).getEnable());
            assertTrue("groups' notifications stay on", manager.getDefaultNotificationSetting(RowNotificationSetting.Type.GroupDefault).getEnable());

            // In-app sounds off: stored, the in-app vibration beside it stays on.
            Thread.sleep(510);
            tap(switchOf(root, null, "In-app sounds"));
            SignedInRule.waitFor("in-app sounds off", () -> !manager.isShakeEnabled());
            assertTrue(manager.isLedEnabled());

            // Do not disturb on: its hours show, as "HH:mm".
            Thread.sleep(510);
            tap(switchOf(root, "Do not disturb", "Do not disturb"));
            SignedInRule.waitFor("do not disturb on", manager::isSoundEnabled);
            NotificationsAndSoundsBinding binding = DataBindingUtil.findBinding(page.findViewById(R.id.settingLayout));
            assertEquals(View.VISIBLE, binding.quietTime.getVisibility());
            assertTrue(shows(binding.quietTime, "07:00"));
        }
    }

    /**
     * Opens the settings tab and taps its row that shows these words, as a user does; returns the page that the row
     * starts.
     */
    public static Intent openFromSettingsTab(SignedInRule signedIn, String row) throws InterruptedException {
        SignedInRule.tap(signedIn.home.findViewById(R.id.nv_menu_settings));
        View shown = ChatFixture.withText(signedIn.home.getWindow().getDecorView(), row);
        int[] at = new int[2];
        SignedInRule.waitFor("the settings tab", () -> {
            shown.getLocationInWindow(at);
            return at[0] == 0;
        });
        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        Thread.sleep(510); // the tab takes one click per half second
        tap(shown);
        return shadowOf(signedIn.home).getNextStartedActivity();
    }

    /** Scrolls the view into its window, as a user scrolls to it, and taps it. */
    public static void tap(View view) {
        assertNotNull("not shown", view);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        SignedInRule.tap(view);
    }

    /** The switch in the setting row that shows this name, within the group that shows its own name, or the page. */
    private static View switchOf(View root, String group, String name) {
        View scope = group == null ? root : (View) ChatFixture.withText(root, group).getParent();
        SettingCheckable row = named(scope, name);
        assertNotNull("no switch named " + name, row);
        return ChatFixture.find(row, MNewUISwitchButton.class);
    }

    private static SettingCheckable named(View view, String name) {
        if (view instanceof SettingCheckable && name.contentEquals(((SettingCheckable) view).getSettingName())) return (SettingCheckable) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SettingCheckable found = named(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
