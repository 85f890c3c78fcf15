package com.im.common.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.contact.utils.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import im.QRCode;
import stubs.server.SignedInRule;

/**
 * Verify a contact's key by scanning: the key screen's scan page (opened as EncryptionKeyActivity
 * opens it) shares the key from under the camera's view, reports a code that is no security code
 * as invalid (its banner closed by its key), the same two users with another key as a failed
 * check, and the contact's own code as verified; the back key closes the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ValidateScanActivityTest {
    private static final byte[] KEY = {1, 2, 3, 4, 5, 6, 7, 8};

    @Test
    public void invalidThenMatchAndMismatch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String code = securityCode(300, 500, KEY);

        ValidateScanActivity page = open(code);
        View root = page.getWindow().getDecorView();
        SignedInRule.tap(ChatFixture.withText(root, page.getString(R.string.media_share))); // under the camera's view
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(CryptoUtils.encodeToString(KEY), share.getStringExtra(Intent.EXTRA_TEXT));
        page.onScanQRCodeSuccess("https://example.org/not-a-key");
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_invalid).getVisibility());
        assertEquals(String.format(page.getString(R.string.key_validate_error_tips), "Bob"), text(page, R.id.tv_invalid));
        SignedInRule.tap(ChatFixture.withImage(root, R.drawable.common_cancel)); // the banner's close key
        assertEquals(View.GONE, page.findViewById(R.id.ll_invalid).getVisibility());

        page.onScanQRCodeSuccess(code.toLowerCase());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_result).getVisibility());
        assertEquals(page.getString(R.string.key_validate_success), text(page, R.id.btv_result));

        ValidateScanActivity other = open(code);
        other.onScanQRCodeSuccess(securityCode(300, 500, new byte[]{9, 9, 9, 9, 9, 9, 9, 9}));
        assertEquals(View.VISIBLE, other.findViewById(R.id.fl_result).getVisibility());
        assertEquals(other.getString(R.string.key_validate_failed), text(other, R.id.btv_result));
        SignedInRule.tap(ChatFixture.withImage(other.getWindow().getDecorView(), R.drawable.common_back_new));
        assertTrue(other.isFinishing());
    }

    @Test
    public void opensForAContactWithAPercentSignInTheName() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ValidateScanActivity page = open("Ann 100%", securityCode(300, 500, KEY));
        assertEquals(String.format(page.getString(R.string.key_validate_users), "Ann 100%"), text(page, R.id.tv_sub_title));
    }

    private static ValidateScanActivity open(String code) {
        return open("Bob", code);
    }

    private static ValidateScanActivity open(String name, String code) {
        Activity keyScreen = Robolectric.buildActivity(Activity.class).setup().get();
        ValidateScanActivity.start(keyScreen, name, CryptoUtils.encodeToString(KEY), code, 300, 500);
        Intent intent = shadowOf(keyScreen).getNextStartedActivity();
        return Robolectric.buildActivity(ValidateScanActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The code the key screen shows: "E04A" and the hex of a QRCode with the two users and the key. */
    private static String securityCode(int alice, int bob, byte[] key) {
        QRCode qr = QRCode.newBuilder().setSecurityCode(QRCode.SecurityCode.newBuilder()
                .setAliceUid(alice).setBobUid(bob).setAgreement(ByteString.copyFrom(key))).build();
        return "E04A" + CryptoUtils.encodeToString(qr.toByteArray());
    }
}
