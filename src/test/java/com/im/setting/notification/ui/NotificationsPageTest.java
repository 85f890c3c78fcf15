package com.im.setting.notification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.call.ui.AVCallRecordActivityTest;
import com.im.databinding.NotificationsAndSoundsBinding;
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
 * <li>Set notification preferences: the settings tab's "notifications and sounds" row opens the page;
 * turning private chats' notifications off there stores it and sends it to the server; turning
 * do-not-disturb on shows its hours.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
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
            Intent open = AVCallRecordActivityTest.tapSettingsRow(signedIn, R.id.notification_item);
            assertEquals(NotificationsAndSoundsActivity.class.getName(), open.getComponent().getClassName());
            NotificationsAndSoundsActivity page = Robolectric.buildActivity(NotificationsAndSoundsActivity.class, open).setup().get();
            NotificationsAndSoundsBinding binding = DataBindingUtil.findBinding(page.findViewById(R.id.settingLayout));
            SignedInRule.idle();
            assertTrue(binding.messageSwitch.isChecked());

            // Private chats' notifications off: stored and sent as the private default's server copy.
            binding.messageSwitch.setChecked(false);
            SignedInRule.waitFor("the setting on the server", () -> {
                synchronized (signedIn.server.store) {
                    for (SharedPreference pref : signedIn.server.store.account(signedIn.userId).prefs.values()) {
                        if (pref.getKey().equals("ringtone_single") && pref.getValue().contains("\"enable\":0")) return true;
                    }
                    return false;
                }
            });
            assertFalse(manager.getDefaultNotificationSetting(RowNotificationSetting.Type.PrivateDefault).getEnable());

            // Do not disturb on: its hours show, as "HH:mm".
            binding.quietSwitch.setChecked(true);
            SignedInRule.idle();
            assertTrue(manager.isSoundEnabled());
            assertEquals(View.VISIBLE, binding.quietTime.getVisibility());
            assertTrue(shows(binding.quietTime, "07:00"));
        }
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
