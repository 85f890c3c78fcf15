package com.im.setting.notification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.im.R;
import com.im.chat.call.ui.AVCallRecordActivityTest;
import com.im.databinding.NotificationsAndSoundsBinding;
import com.im.setting.notification.AppNotificationManager;
import com.zenlenix.database.RowNotificationSetting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.SharedPreference;
import stubs.server.SignedInRule;

/**
 * Set notification preferences: the settings tab's "notifications and sounds" row opens the page;
 * turning private chats' notifications off there stores it and sends it to the server; turning
 * do-not-disturb on shows its hours.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsAndSoundsTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void switchIsStoredAndSentToTheServer() throws Exception {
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
