package com.im.contact.ui.usercard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.im.R;
import com.im.contact.ContactFixture;
import com.im.contact.model.ContactBean;
import com.im.contact.ui.EncryptionKeyActivity;
import com.im.contact.ui.setting.ContactSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import stubs.server.SignedInRule;

/**
 * Open a user card: on contact Bob's card the settings button opens Bob's contact settings (for the
 * result that may close the card), and the encryption key row opens the key screen for Bob.
 */
@RunWith(RobolectricTestRunner.class)
public class UsercardSettingsButtonTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void settingsAndEncryptionKeyOfAContact() throws Exception {
        int bob = ContactFixture.addUser(account.server, "Bob", "bob_1", "5550123");
        ContactFixture.befriend(account, bob);
        UsercardActivity.openUsercardById(account.home, bob);
        UsercardActivity card = Robolectric.buildActivity(UsercardActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();

        View settings = card.findViewById(R.id.iv_setting);
        SignedInRule.waitFor("the settings button", () -> settings.getVisibility() == View.VISIBLE);
        while (shadowOf(card).getNextStartedActivityForResult() != null) ; // screens opened before
        SignedInRule.tap(settings);
        ShadowActivity.IntentForResult open = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(ContactSettingActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(bob, ((ContactBean) open.intent.getSerializableExtra(ContactSettingActivity.EXTRA_DATA)).getContactIdL());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the card takes one tap per 800 ms
        card.findViewById(R.id.encryptionKey).performClick();
        Intent key = shadowOf(card).getNextStartedActivity();
        assertEquals(EncryptionKeyActivity.class.getName(), key.getComponent().getClassName());
        assertEquals(bob, key.getLongExtra("contact_id", -1));
    }
}
