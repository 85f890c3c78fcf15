package com.im.setting.privacy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.im.setting.notification.ui.NotificationsPageTest.openFromSettingsTab;
import static com.im.setting.notification.ui.NotificationsPageTest.tap;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.widget.MNewUISwitchButton;
import com.im.setting.manager.SettingManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import im.user.DeleteTimer;
import im.user.ListPrivacySettingsResp;
import im.user.UserRange;
import stubs.server.SignedInRule;

/**
 * Settings of the privacy page, in one signed-in session:
 * <ul>
 * <li>Control who sees my photo: the settings tab's "Privacy and security" opens the privacy page, whose
 * "Avatar" row shows the server's rule and opens the photo page; "groups and contacts" is stored on the
 * server as the real photo's audience, and the privacy page shows the new rule when the page closes.</li>
 * <li>Review privacy and security: the privacy page shows the server's settings; the switches beside "Find me
 * by phone number" and "Ask before people add me", tapped off, and "3 months" picked from "Delete my account
 * if away for" store them on the server (the second as "accept everyone"), and the page shows the new
 * period.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PrivacyPageTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void photoRuleAndSecuritySettingsAreStoredOnTheServer() throws Exception {
        // Control who sees my photo: groups and contacts.
        {
            Intent opened = openFromSettingsTab(signedIn, "Privacy and security");
            assertEquals(SettingPrivacyActivity.class.getName(), opened.getComponent().getClassName());
            SettingPrivacyActivity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class, opened).setup().get();
            View root = privacy.getWindow().getDecorView();
            View avatar = (View) ChatFixture.withText(root, "Avatar").getParent();
            SignedInRule.waitFor("the server's settings", avatar::isEnabled);
            signedIn.settle();
            TextView photo = privacy.findViewById(R.id.tv_privacy_avatar);
            assertEquals("the rule in the row", avatar, photo.getParent());
            assertEquals(privacy.getString(R.string.privacy_rule_everybody), photo.getText().toString());

            tap(ChatFixture.withText(root, "Avatar"));
            ShadowActivity.IntentForResult open = shadowOf(privacy).getNextStartedActivityForResult();
            assertEquals(SettingAvatarActivity.class.getName(), open.intent.getComponent().getClassName());
            SettingAvatarActivity page = Robolectric.buildActivity(SettingAvatarActivity.class, open.intent).setup().get();
            page.findViewById(R.id.contact_ll).performClick();

            AtomicReference<UserRange> stored = new AtomicReference<>();
            SignedInRule.waitFor("the rule on the server", () -> {
                SettingManager.getInstance(signedIn.userId).getPrivacySettings(resp -> stored.set(resp.getShowRealPhoto()));
                SignedInRule.idle();
                return stored.get() != null && stored.get().getRuleValue() == 3;
            });

            page.finish();
            shadowOf(privacy).receiveResult(open.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            assertEquals(privacy.getString(R.string.privacy_rule_groups_and_contacts), photo.getText().toString());
        }

        // Review privacy and security: find me by phone, approval and the delete timer.
        {
            SettingPrivacyActivity.launch(signedIn.home, 0);
            SettingPrivacyActivity page = Robolectric.buildActivity(SettingPrivacyActivity.class, shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
            View root = page.getWindow().getDecorView();
            MNewUISwitchButton byPhone = switchBeside(root, "Find me by phone number");
            SignedInRule.waitFor("the server's settings", () -> byPhone.getVisibility() == View.VISIBLE);
            signedIn.settle();
            assertTrue(byPhone.isChecked());

            // The switch takes one tap per half second of wall-clock time, a throttle that the app's
            // background meeting refresh shares.
            Thread.sleep(510);
            tap(byPhone);
            // "Ask before people add me" is on while the server does not accept everyone: off means accept everyone.
            MNewUISwitchButton approval = switchBeside(root, "Ask before people add me");
            assertTrue(approval.isChecked());
            Thread.sleep(510);
            tap(approval);
            tap(ChatFixture.withText(root, "Delete my account if away for"));
            clickRow(ShadowDialog.getLatestDialog().findViewById(com.dorlalor.im.R.id.recycler_view),
                    page.getResources().getQuantityString(R.plurals.setting_months, 3, 3));

            AtomicReference<ListPrivacySettingsResp> stored = new AtomicReference<>();
            SignedInRule.waitFor("the settings on the server", () -> {
                SettingManager.getInstance(signedIn.userId).getPrivacySettings(stored::set);
                SignedInRule.idle();
                return stored.get() != null && stored.get().getDeleteTimer() == DeleteTimer.THREE_MONTHS && !stored.get().getFindMeByPhone()
                        && stored.get().getAutoAcceptContact();
            });
            assertTrue(stored.get().getFindMeById());
            assertFalse(byPhone.isChecked());
            assertEquals(page.getResources().getQuantityString(R.plurals.setting_months, 3, 3),
                    ((TextView) page.findViewById(R.id.tv_off_line_time)).getText().toString());
        }
    }

    /** The switch in the row that shows these words. */
    private static MNewUISwitchButton switchBeside(View root, String words) {
        return ChatFixture.find((View) ChatFixture.withText(root, words).getParent(), MNewUISwitchButton.class);
    }

    private static void clickRow(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView && text.contentEquals(((TextView) row).getText())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
