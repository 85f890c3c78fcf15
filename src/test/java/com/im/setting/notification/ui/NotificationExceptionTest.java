package com.im.setting.notification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.setting.notification.AppNotificationManager;
import com.im.setting.notification.model.NotificationsSetting;
import com.zenlenix.database.RowNotificationSetting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.SignedInRule;

/**
 * Manage notification exceptions: adding an exception for a contact ("always off" on the contact's
 * notification page, then "done") stores the contact's private exception with notifications off
 * and opens the exception list, which lists the contact.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationExceptionTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void alwaysOffExceptionIsStoredAndListed() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        NotificationSettingActivity.openFromContactId(signedIn.home, bob, false);
        Intent started = shadowOf(signedIn.home).getNextStartedActivity();
        assertEquals(NotificationSettingActivity.class.getName(), started.getComponent().getClassName());
        NotificationSettingActivity page = Robolectric.buildActivity(NotificationSettingActivity.class, started).setup().get();
        View root = page.getWindow().getDecorView();
        SignedInRule.waitFor("the always-off row", () -> withText(root, page.getString(R.string.setting_always_off)) != null);
        withText(root, page.getString(R.string.setting_always_off)).performClick();
        withText(root, page.getString(R.string.done)).performClick();

        // Permission requests that the app queued (the sign-up's) may start first.
        Intent[] list = new Intent[1];
        SignedInRule.waitFor("the exception list", () -> {
            Intent next = shadowOf(page).getNextStartedActivity();
            if (next != null && NotificationExceptionListActivity.class.getName().equals(next.getComponent().getClassName())) list[0] = next;
            return list[0] != null;
        });
        NotificationsSetting stored = null;
        for (NotificationsSetting setting : AppNotificationManager.getInstance(signedIn.userId).getNotificationSettings(RowNotificationSetting.Type.PrivateException)) {
            if (setting.getTid() == bob) stored = setting;
        }
        assertNotNull(stored);
        assertFalse(stored.getEnable());
        NotificationExceptionListActivity exceptions = Robolectric.buildActivity(NotificationExceptionListActivity.class, list[0]).setup().get();
        View listRoot = exceptions.getWindow().getDecorView();
        SignedInRule.waitFor("Bob in the exception list", () -> withText(listRoot, "Bob") != null);
    }

    /** The view, laid out on a phone-sized screen, that shows this text; null when there is none. */
    private static View withText(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return find(root, text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
