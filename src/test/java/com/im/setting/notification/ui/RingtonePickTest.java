package com.im.setting.notification.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.databinding.NotificationsAndSoundsBinding;
import com.im.setting.notification.AppNotificationManager;
import com.im.setting.notification.model.AppRingtone;
import com.zenlenix.database.RowNotificationSetting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import im.SharedPreference;
import stubs.server.SignedInRule;

/**
 * Pick ringtones: on the notifications page the private chats' tone row opens the tone list;
 * picking "None" there is stored, shown on the page when the list closes, and sent to the server
 * as the private default's silent tone.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtonePickTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void noneIsStoredShownAndSent() throws Exception {
        AppNotificationManager manager = AppNotificationManager.getInstance(signedIn.userId);
        SignedInRule.waitFor("the notification settings loaded", manager::isInitialized);
        NotificationsAndSoundsActivity page = Robolectric.buildActivity(NotificationsAndSoundsActivity.class).setup().get();
        NotificationsAndSoundsBinding binding = DataBindingUtil.findBinding(page.findViewById(R.id.settingLayout));
        binding.messageRingtone.performClick();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        Intent open = request.intent;
        assertEquals(SettingRingtoneActivity.class.getName(), open.getComponent().getClassName());

        SettingRingtoneActivity tones = Robolectric.buildActivity(SettingRingtoneActivity.class, open).setup().get();
        View root = tones.getWindow().getDecorView();
        String none = tones.getString(R.string.none);
        SignedInRule.waitFor("the tone list", () -> ChatFixture.withText(root, none) != null);
        ChatFixture.withText(root, none).performClick();
        tones.finish();
        shadowOf(page).receiveResult(request.intent, shadowOf(tones).getResultCode(), shadowOf(tones).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(tones).getResultCode());
        SignedInRule.waitFor("the stored tone", () -> AppRingtone.NoneTone.INSTANCE.equals(
                manager.getDefaultNotificationSetting(RowNotificationSetting.Type.PrivateDefault).getTone(false, true)));
        SignedInRule.idle();
        assertEquals(AppRingtone.NoneTone.INSTANCE, binding.messageRingtone.getRingtone());

        SignedInRule.waitFor("the silent tone on the server", () -> {
            synchronized (signedIn.server.store) {
                for (SharedPreference pref : signedIn.server.store.account(signedIn.userId).prefs.values()) {
                    if (pref.getType() == SharedPreference.Type.DIALOG_RINGTONE && pref.getValue().contains("\"silence\":1")) return true;
                }
                return false;
            }
        });
    }

}
