package com.im.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.user.UserConstants;
import com.im.user.sign.LoginActivity;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.UserInfoManager2;
import com.zenlenix.utils.AesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;

import im.Key;
import im.account.CheckLinkTokenReq;
import im.account.CheckLinkTokenResp;
import im.account.PrepareLinkData;
import im.account.PrepareLinkReq;
import settings.AccountSettings;
import stubs.server.ImServerRule;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Link this phone by QR: on a new phone, the sign-in choice "from my phone" shows a QR code of the
 * link token that the server gives (AUTH without a key); when Bob's phone scans it (CHECK_LINK_TOKEN),
 * the new phone asks to confirm the link as Bob (notification 22); when Bob's phone approves (PREPARE_LINK), the
 * new phone links as Bob's second device (notification 21, LINK_DEVICE).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFromPhoneActivityTest {
    @Rule
    public final ImServerRule rule = new ImServerRule();

    @Test
    public void scannedQrLinksAsTheScannersDevice() throws Exception {
        Store.Account bob = ReplaceOldDevicesTest.accountOnAnotherPhone(rule);
        // The login screen opens the app's link to the server.
        Robolectric.buildActivity(LoginActivity.class).setup();

        UserInfo user = new UserInfo();
        user.setUserId(bob.id);
        user.setNick("Bob");
        Activity signIn = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseLoginActivity.start(signIn, user, 1);
        ChooseLoginActivity chooser = Robolectric.buildActivity(ChooseLoginActivity.class,
                shadowOf(signIn).getNextStartedActivityForResult().intent).setup().get();
        chooser.findViewById(R.id.layout_login_phone).performClick();
        LoginFromPhoneActivity screen = Robolectric.buildActivity(LoginFromPhoneActivity.class,
                shadowOf(chooser).getNextStartedActivity()).setup().get();
        ImageView qr = screen.findViewById(R.id.iv_qrcode);
        SignedInRule.waitFor("the link QR", () -> qr.getDrawable() != null && UserInfoManager2.getInstance().getAuthResp() != null);
        String token = UserInfoManager2.getInstance().getAuthResp().getLinkToken();

        while (shadowOf(screen).getNextStartedActivityForResult() != null) ; // screens opened before
        byte[] checked = rule.server.answer(bob.id, 1, 24, CheckLinkTokenReq.newBuilder().setLinkToken(token).build());
        assertNotNull(checked);
        SignedInRule.waitFor("the link confirmation", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult confirm = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UserHandleActivity.class.getName(), confirm.intent.getComponent().getClassName());
        assertEquals(2, confirm.intent.getIntExtra("EXTRA_USER_HANDLE_FLAG", -1));
        UserInfo linkAs = (UserInfo) confirm.intent.getSerializableExtra("EXTRA_USER_INFO_DATA");
        assertNotNull(linkAs);
        assertEquals(bob.id, linkAs.getUserId());

        // Bob's phone approves: it hands over the account's identity and the link code, encrypted with the QR's key
        // (PREPARE_LINK); the new phone links with a key signed by that identity (notification 21, then LINK_DEVICE).
        ECKeyPair identity = Curve.generateKeyPair();
        synchronized (rule.server.store) {
            bob.ikey = Key.newBuilder().setPk(ByteString.copyFrom(identity.getPublicKey().serialize())).setVer(1).build();
        }
        PrepareLinkData data = PrepareLinkData.newBuilder().setLinkCode(CheckLinkTokenResp.parseFrom(checked).getLinkCode()).setUserId(bob.id)
                .setInviterDeviceId(1).setIkeyVer(1).setIkeyPair(ByteString.copyFrom(new IdentityKeyPair(new IdentityKey(identity.getPublicKey()), identity.getPrivateKey()).serialize())).build();
        byte[] cipher = AesUtils.encryptCbc(data.toByteArray(), AccountSettings.session.getKey().getBytes(), UserConstants.ENCODED_BYTES);
        assertEquals(0, rule.server.request(bob.id, 1, 25, PrepareLinkReq.newBuilder().setLinkToken(token).setCipher(ByteString.copyFrom(cipher)).build()));
        SignedInRule.waitFor("the phone linked", () -> {
            synchronized (rule.server.store) {
                return bob.devices.size() == 2;
            }
        });
    }
}
