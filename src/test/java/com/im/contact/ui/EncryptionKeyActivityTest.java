package com.im.contact.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.common.qrcode.ValidateScanActivity;
import com.im.contact.ContactFixture;
import com.im.contact.utils.CryptoUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;

import im.Key;
import stubs.server.SignedInRule;

/**
 * Verify encryption keys: the key screen for contact Bob shows the key that both sides share (the
 * agreement of Alice's and Bob's identity keys, as Bob computes it too), as four emoji and a QR, and
 * "scan to compare" opens the scanner with that key.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptionKeyActivityTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void showsTheKeyBobComputesToo() throws Exception {
        int bob = ContactFixture.addUser(account.server, "Bob", "bob_1", "5550123");
        ContactFixture.befriend(account, bob);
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
        screen.findViewById(R.id.btn_scan).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(ValidateScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(shared, scan.getStringExtra("EXTRA_TARGET_KEY"));
        assertEquals(Math.min(bob, account.userId), scan.getLongExtra("aliceUid", 0));
        assertEquals(Math.max(bob, account.userId), scan.getLongExtra("bobUid", 0));
    }
}
