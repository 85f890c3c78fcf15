package com.im.contact.ui.usercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.qrcode.ValidateScanActivity;
import com.im.contact.ContactFixture;
import com.im.contact.model.ContactBean;
import com.im.contact.ui.EncryptionKeyActivity;
import com.im.contact.ui.setting.ContactSettingActivity;
import com.im.contact.utils.CryptoUtils;
import com.im.search.SelectContactsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;

import java.time.Duration;

import im.Key;
import stubs.server.SignedInRule;

/**
 * Contact Bob's card and what it opens, one job after the other with the same contact:
 * <ul>
 * <li>Verify encryption keys: the key screen for contact Bob shows the key that both sides share (the agreement of
 * Alice's and Bob's identity keys, as Bob computes it too), as four emoji and a QR, and "scan to compare" opens the
 * scanner with that key.</li>
 * <li>Share a contact card (from the card): contact Bob's card shows its row of buttons, the rest behind "more";
 * "share contact" there opens the "share to" picker.</li>
 * <li>Open a user card: on contact Bob's card the settings button opens Bob's contact settings (for the result that
 * may close the card), and the "Encryption key" row, tapped where it shows, opens the key screen for Bob.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ContactCardTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void encryptionKeyShareAndSettings() throws Exception {
        int bob = ContactFixture.addUser(account.server, "Bob", "bob_1", "5550123");
        ContactFixture.befriend(account, bob);

        // Verify encryption keys (was EncryptionKeyActivityTest)
        ECKeyPair bobKeys = Curve.generateKeyPair();
        byte[] alicePublic;
        synchronized (account.server.store) {
            account.server.store.account(bob).ikey = Key.newBuilder().setPk(ByteString.copyFrom(bobKeys.getPublicKey().serialize())).setVer(1).build();
            alicePublic = account.server.store.account(account.userId).ikey.getPk().toByteArray();
        }
        String shared = CryptoUtils.encodeToString(Curve.calculateAgreement(Curve.decodePoint(alicePublic, 0), bobKeys.getPrivateKey()));

        // The card's "encryption key" row opens the screen like this.
        EncryptionKeyActivity.start(account.home, "Bob", bob);
        EncryptionKeyActivity screen = Robolectric.buildActivity(EncryptionKeyActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();
        TextView emoji = screen.findViewById(R.id.tv_emoji);
        SignedInRule.waitFor("the key", () -> emoji.getText().length() > 0);
        assertEquals(4, emoji.getText().toString().split(" ").length);
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap());

        while (shadowOf(screen).getNextStartedActivity() != null) ; // screens opened before
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // "Scan to compare" opens the scanner with the shared key and the QR that Bob's screen shows.
        SignedInRule.tap(withText(screen.getWindow().getDecorView(), screen.getString(R.string.main_pop_scan)));
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(ValidateScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(shared, scan.getStringExtra("EXTRA_TARGET_KEY"));
        assertEquals(Math.min(bob, account.userId), scan.getLongExtra("aliceUid", 0));
        assertEquals(Math.max(bob, account.userId), scan.getLongExtra("bobUid", 0));

        // Share a contact card from the card's "more" (was UsercardMoreDialogTest)
        while (shadowOf(account.home).getNextStartedActivity() != null) ; // screens opened before
        UsercardActivity.startUsercard(account.home, bob, null, null);
        UsercardActivity card = Robolectric.buildActivity(UsercardActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();

        View[] more = new View[1];
        SignedInRule.waitFor("the card's buttons", () -> (more[0] = tagged(card.getWindow().getDecorView(), UsercardButton.More)) != null);
        more[0].performClick();
        SignedInRule.idle();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), card.getString(R.string.contact_share_contact)).performClick();
        Intent open = shadowOf(card).getNextStartedActivity();
        assertEquals(SelectContactsActivity.class.getName(), open.getComponent().getClassName());

        // The card's settings button and encryption key row (was UsercardSettingsButtonTest)
        while (shadowOf(account.home).getNextStartedActivity() != null) ; // screens opened before
        UsercardActivity.openUsercardById(account.home, bob);
        UsercardActivity settingsCard = Robolectric.buildActivity(UsercardActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();

        View settings = settingsCard.findViewById(R.id.iv_setting);
        SignedInRule.waitFor("the settings button", () -> settings.getVisibility() == View.VISIBLE);
        while (shadowOf(settingsCard).getNextStartedActivityForResult() != null) ; // screens opened before
        SignedInRule.tap(settings);
        ShadowActivity.IntentForResult openSettings = shadowOf(settingsCard).getNextStartedActivityForResult();
        assertEquals(ContactSettingActivity.class.getName(), openSettings.intent.getComponent().getClassName());
        assertEquals(bob, ((ContactBean) openSettings.intent.getSerializableExtra(ContactSettingActivity.EXTRA_DATA)).getContactIdL());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the card takes one tap per 800 ms
        tapRow(settingsCard, settingsCard.getString(R.string.card_encryption_key));
        Intent key = shadowOf(settingsCard).getNextStartedActivity();
        assertEquals(EncryptionKeyActivity.class.getName(), key.getComponent().getClassName());
        assertEquals(bob, key.getLongExtra("contact_id", -1));
    }

    /** Scrolls the card to its row that shows this name, as a user does, and taps the row where it shows. */
    static void tapRow(UsercardActivity card, String name) {
        View label = ChatFixture.withText(card.getWindow().getDecorView(), name);
        assertNotNull("no row " + name, label);
        NestedScrollView body = card.findViewById(R.id.user_card_body);
        Rect at = new Rect(0, 0, label.getWidth(), label.getHeight());
        body.offsetDescendantRectToMyCoords(label, at);
        body.scrollTo(0, Math.max(0, at.top - body.getHeight() / 2));
        SignedInRule.tap(label);
    }

    private static View tagged(View view, Object tag) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getTag() == tag) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tagged(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view that shows this text, or the clickable one around it. */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found.isClickable() || !view.isClickable() ? found : view;
            }
        }
        return null;
    }
}
