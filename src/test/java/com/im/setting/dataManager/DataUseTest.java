package com.im.setting.dataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.main.CurrentUser;
import com.im.setting.notification.ui.NotificationsPageTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Limit auto-download and keep media: the data page's "When using mobile data" opens the mobile-data page,
 * whose photo row opens the picker whose private-chat switch is stored at once and marks the mobile level
 * as custom when the picker closes; "Keep messages" opens the page that stores the period tapped on its bar; "Data for
 * calls" opens the page that stores when calls save data, which the data page then shows in that row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DataUseTest {

    /** The page that the row showing these words opens, tapped as a user taps it. */
    private static <T extends Activity> T openFrom(Activity page, String row, Class<T> expected) {
        NotificationsPageTest.tap(ChatFixture.withText(page.getWindow().getDecorView(), row));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull("no page for the row", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T opened = Robolectric.buildActivity(expected, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    @Test
    public void mobilePhotoSwitchIsStoredAndMakesTheLevelCustom() {
        SettingsManager settings = SettingsManager.getInstance();
        settings.setAutoDownloadCellular(true);
        settings.setPhotoPrivateCellular(true);
        settings.setPhotoPrivateWifi(true);
        settings.setCustomLevelCellular(false);
        SettingDataManagerActivity data = Robolectric.buildActivity(SettingDataManagerActivity.class).setup().get();
        DataUsingControlActivity mobile = openFrom(data, "When using mobile data", DataUsingControlActivity.class);

        mobile.findViewById(R.id.ll_limit_photo).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof DataPickDialog);
        picker.findViewById(R.id.mn_private_chat).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(settings.isPhotoPrivateCellular());
        assertTrue(settings.isPhotoPrivateWifi());

        picker.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isCustomLevelCellular());
        assertEquals(3, settings.getLevelCellular());
        assertFalse(settings.isCustomPhotoPrivateCellular());
    }

    @Test
    public void keepPeriodTappedOnTheBarIsStored() {
        long uid = CurrentUser.getUserId();
        assertEquals(KeepMessageUtil.KEEP_FOREVER, KeepMessageUtil.getEncryptKeepOption(uid));
        SettingDataManagerActivity data = Robolectric.buildActivity(SettingDataManagerActivity.class).setup().get();
        KeepMessageActivity keep = openFrom(data, "Keep messages", KeepMessageActivity.class);

        // A tap at the start of the bar picks its first period, one week.
        View bar = keep.findViewById(R.id.encrypted_msg_keep_time_bar);
        float x = bar.getPaddingLeft() + 1;
        float y = bar.getResources().getDisplayMetrics().density * 52;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(KeepMessageUtil.KEEP_ONE_WEEK, KeepMessageUtil.getEncryptKeepOption(uid));
    }

    @Test
    public void callDataSavingIsStoredAndShown() {
        SettingDataManagerActivity data = Robolectric.buildActivity(SettingDataManagerActivity.class).setup().get();
        NotificationsPageTest.tap(ChatFixture.withText(data.getWindow().getDecorView(), "Data for calls"));
        ShadowActivity.IntentForResult next = shadowOf(data).getNextStartedActivityForResult();
        SettingCallNetActivity calls = Robolectric.buildActivity(SettingCallNetActivity.class, next.intent).setup().get();
        calls.findViewById(R.id.layout_mobile).performClick();
        assertEquals(View.VISIBLE, calls.findViewById(R.id.select_mobile).getVisibility());
        calls.finish();
        shadowOf(data).receiveResult(next.intent, shadowOf(calls).getResultCode(), shadowOf(calls).getResultIntent());

        assertEquals("mobile", SettingsManager.getInstance().getCallNetOption());
        TextView shown = data.findViewById(R.id.call_less_data);
        assertEquals(data.getString(R.string.mobile_network), shown.getText().toString());
        assertEquals("in the row", ChatFixture.withText(data.getWindow().getDecorView(), "Data for calls").getParent(), shown.getParent());
    }
}
