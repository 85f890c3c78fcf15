package com.im.setting.notification.ui;

import static org.junit.Assert.assertEquals;

import com.im.setting.notification.AppNotificationManager;
import com.im.setting.notification.model.AppRingtone;
import com.im.setting.notification.model.NotificationsSetting;
import com.zenlenix.database.RowNotificationSetting;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Pick ringtones: when the private chats' tone is changed a second time, the stored value holds the
 * second tone ("None", then the system tone, stores no silence).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationToneChangeTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aSecondToneIsStored() throws Exception {
        signedIn.settle();
        AppNotificationManager manager = AppNotificationManager.getInstance(signedIn.userId);
        SignedInRule.waitFor("the notification settings loaded", manager::isInitialized);
        NotificationsSetting setting = manager.getDefaultNotificationSetting(RowNotificationSetting.Type.PrivateDefault).clone();
        setting.setTone(false, AppRingtone.NoneTone.INSTANCE, false);
        setting.setTone(false, AppRingtone.SystemDefault.INSTANCE, false);
        assertEquals(0, new JSONObject(setting.getDatabaseEntry().getSpValue()).getInt("silence"));
    }
}
