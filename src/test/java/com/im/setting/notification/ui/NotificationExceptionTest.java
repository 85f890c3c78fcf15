package com.im.setting.notification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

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
        NotificationSettingActivity page = setAlwaysOff(signedIn, bob);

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
        SignedInRule.waitFor("Bob in the exception list", () -> ChatFixture.withText(listRoot, "Bob") != null);
    }

    /** Opens the contact's notification page as the app does, taps "always off", then "done"; returns the page. */
    static NotificationSettingActivity setAlwaysOff(SignedInRule signedIn, int contact) throws InterruptedException {
        NotificationSettingActivity.openFromContactId(signedIn.home, contact, false);
        Intent started = shadowOf(signedIn.home).getNextStartedActivity();
        assertEquals(NotificationSettingActivity.class.getName(), started.getComponent().getClassName());
        NotificationSettingActivity page = Robolectric.buildActivity(NotificationSettingActivity.class, started).setup().get();
        View root = page.getWindow().getDecorView();
        SignedInRule.waitFor("the always-off row", () -> ChatFixture.withText(root, page.getString(R.string.setting_always_off)) != null);
        ChatFixture.withText(root, page.getString(R.string.setting_always_off)).performClick();
        ChatFixture.withText(root, page.getString(R.string.done)).performClick();
        return page;
    }
}
