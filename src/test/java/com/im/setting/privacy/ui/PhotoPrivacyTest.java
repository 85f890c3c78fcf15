package com.im.setting.privacy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.im.R;
import com.im.setting.manager.SettingManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

import im.user.UserRange;
import stubs.server.SignedInRule;

/**
 * Control who sees my photo: from the privacy page the photo page opens with the server's rule;
 * "groups and contacts" is stored on the server as the real photo's audience, and the privacy
 * page shows the new rule when the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPrivacyTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void groupsAndContactsIsStoredOnTheServer() throws Exception {
        SettingPrivacyActivity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class,
                new Intent(signedIn.home, SettingPrivacyActivity.class)).setup().get();
        TextView photo = privacy.findViewById(R.id.tv_privacy_avatar);
        SignedInRule.waitFor("the server's settings", () -> privacy.findViewById(R.id.ll_privacy_avatar).isEnabled());
        signedIn.settle();
        assertEquals(privacy.getString(R.string.privacy_rule_everybody), photo.getText().toString());

        privacy.findViewById(R.id.ll_privacy_avatar).performClick();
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
}
