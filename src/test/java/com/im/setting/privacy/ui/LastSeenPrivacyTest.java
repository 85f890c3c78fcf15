package com.im.setting.privacy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.setting.manager.SettingManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import im.user.ListPrivacySettingsResp;
import im.user.UserRange;
import stubs.server.SignedInRule;

/**
 * Control last seen and online status: from the privacy page the last-seen page opens with the
 * server's rule; "nobody" with one contact as an exception ("always share with") is stored on the
 * server, and the privacy page shows the new rule when the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class LastSeenPrivacyTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void nobodyWithOneExceptionIsStoredOnTheServer() throws Exception {
        int bob = GroupFixture.addContact(signedIn, "Bob");
        SettingPrivacyActivity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class,
                new Intent(signedIn.home, SettingPrivacyActivity.class)).setup().get();
        TextView lastSeen = privacy.findViewById(R.id.tv_last_login);
        SignedInRule.waitFor("the server's settings", () -> privacy.getString(R.string.privacy_rule_everybody).contentEquals(lastSeen.getText()));

        privacy.findViewById(R.id.ll_last_login).performClick();
        ShadowActivity.IntentForResult open = shadowOf(privacy).getNextStartedActivityForResult();
        assertEquals(SettingLastSeenOrStatusActivity.class.getName(), open.intent.getComponent().getClassName());
        SettingLastSeenOrStatusActivity page = Robolectric.buildActivity(SettingLastSeenOrStatusActivity.class, open.intent).setup().get();
        page.findViewById(R.id.no_one_ll).performClick();
        // The exception list's editor answers with the contacts picked.
        Intent picked = new Intent().putExtra("contact_id", new ArrayList<>(Collections.singletonList(bob)))
                .putExtra("group_id", new ArrayList<Integer>()).putExtra("label_id", new ArrayList<String>());
        page.findViewById(R.id.share_ll).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);

        AtomicReference<UserRange> stored = new AtomicReference<>();
        SignedInRule.waitFor("the rule on the server", () -> {
            SettingManager.getInstance(signedIn.userId).getPrivacySettings(resp -> stored.set(resp.getLastseen()));
            SignedInRule.idle();
            return stored.get() != null && stored.get().getWhitelistCount() == 1;
        });
        assertEquals(2, stored.get().getRuleValue());
        assertEquals(bob, (int) stored.get().getWhitelist(0));

        page.finish();
        shadowOf(privacy).receiveResult(open.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(privacy.getString(R.string.privacy_rule_nobody), lastSeen.getText().toString());
    }
}
