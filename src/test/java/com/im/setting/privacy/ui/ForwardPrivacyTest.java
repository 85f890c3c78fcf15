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
 * Control who may forward my messages: from the privacy page the forwarding page opens with the
 * server's rule; "nobody" is stored on the server, the page explains it, and the privacy page shows
 * the new rule when the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardPrivacyTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void nobodyIsStoredOnTheServer() throws Exception {
        SettingPrivacyActivity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class,
                new Intent(signedIn.home, SettingPrivacyActivity.class)).setup().get();
        TextView forward = privacy.findViewById(R.id.tv_privacy_forward);
        SignedInRule.waitFor("the server's settings", () -> privacy.getString(R.string.privacy_rule_everybody).contentEquals(forward.getText()));

        privacy.findViewById(R.id.ll_privacy_forward).performClick();
        ShadowActivity.IntentForResult open = shadowOf(privacy).getNextStartedActivityForResult();
        assertEquals(SettingForwardActivity.class.getName(), open.intent.getComponent().getClassName());
        SettingForwardActivity page = Robolectric.buildActivity(SettingForwardActivity.class, open.intent).setup().get();
        page.findViewById(R.id.no_one_ll).performClick();
        assertEquals(page.getString(R.string.forward_nobody), ((TextView) page.findViewById(R.id.forwardTips)).getText().toString());

        AtomicReference<UserRange> stored = new AtomicReference<>();
        SignedInRule.waitFor("the rule on the server", () -> {
            SettingManager.getInstance(signedIn.userId).getPrivacySettings(resp -> stored.set(resp.getForwardMyMessage()));
            SignedInRule.idle();
            return stored.get() != null && stored.get().getRuleValue() == 2;
        });

        page.finish();
        shadowOf(privacy).receiveResult(open.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(privacy.getString(R.string.privacy_rule_nobody), forward.getText().toString());
    }
}
