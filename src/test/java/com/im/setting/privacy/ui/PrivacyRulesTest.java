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
 * The privacy page's rules of who may reach me, in one signed-in session (Bob is a contact):
 * <ul>
 * <li>Control who may call: from the privacy page the calls page opens with the server's rule;
 * "my contacts" with one contact as an exception ("never allow") is stored on the server, and the
 * privacy page shows the new rule when the page closes.</li>
 * <li>Control last seen and online status: from the privacy page the last-seen page opens with the
 * server's rule; "nobody" with one contact as an exception ("always share with") is stored on the
 * server, and the privacy page shows the new rule when the page closes.</li>
 * <li>Control who may forward my messages: from the privacy page the forwarding page opens with the
 * server's rule; "nobody" is stored on the server, the page explains it, and the privacy page shows
 * the new rule when the page closes.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyRulesTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void callsLastSeenAndForwardingRulesAreStoredOnTheServer() throws Exception {
        int bob = GroupFixture.addContact(signedIn, "Bob");

        // Control who may call: my contacts but Bob.
        {
            SettingPrivacyActivity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class,
                    new Intent(signedIn.home, SettingPrivacyActivity.class)).setup().get();
            TextView calls = privacy.findViewById(R.id.tv_privacy_call);
            SignedInRule.waitFor("the server's settings", () -> privacy.getString(R.string.privacy_rule_everybody).contentEquals(calls.getText()));

            privacy.findViewById(R.id.ll_privacy_call).performClick();
            ShadowActivity.IntentForResult open = shadowOf(privacy).getNextStartedActivityForResult();
            assertEquals(SettingCallActivity.class.getName(), open.intent.getComponent().getClassName());
            SettingCallActivity page = Robolectric.buildActivity(SettingCallActivity.class, open.intent).setup().get();
            page.findViewById(R.id.contact_ll).performClick();
            // The exception list's editor answers with the contacts picked.
            Intent picked = new Intent().putExtra("contact_id", new ArrayList<>(Collections.singletonList(bob)))
                    .putExtra("group_id", new ArrayList<Integer>()).putExtra("label_id", new ArrayList<String>());
            page.findViewById(R.id.not_share_ll).performClick();
            shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);

            AtomicReference<UserRange> stored = new AtomicReference<>();
            SignedInRule.waitFor("the rule on the server", () -> {
                SettingManager.getInstance(signedIn.userId).getPrivacySettings(resp -> stored.set(resp.getCall()));
                SignedInRule.idle();
                return stored.get() != null && stored.get().getBlacklistCount() == 1;
            });
            assertEquals(1, stored.get().getRuleValue());
            assertEquals(bob, (int) stored.get().getBlacklist(0));

            page.finish();
            shadowOf(privacy).receiveResult(open.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            assertEquals(privacy.getString(R.string.privacy_rule_contacts), calls.getText().toString());
        }

        // Control last seen and online status: nobody but Bob.
        {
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

        // Control who may forward my messages: nobody.
        {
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

}
