package com.im.common.push.systempush;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.FirebaseMessaging;
import com.im.user.uinfo.UserAccountManager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubs.server.SignedInRule;

/**
 * Push registration after login: the device's push token is uploaded for the account
 * (SET_OS_TOKEN) and remembered as uploaded; logging out deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    /** Waits until the server has this device's push token for the account, and returns it. */
    public static String uploadedToken(SignedInRule account) throws Exception {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        SignedInRule.waitFor("the uploaded token", () -> {
            synchronized (account.server.store) {
                return token.equals(account.server.store.account(account.userId).osToken);
            }
        });
        return token;
    }

    @Test
    public void pushTokenIsUploadedAfterLogin() throws Exception {
        String token = uploadedToken(account);
        SignedInRule.waitFor("the upload noted", () -> TokenManager.getInstance().isTokenUploaded(account.userId));

        // Logging out (as the profile page's confirm does) deletes the token: the next one differs,
        // and the server's pushes to the old one fail.
        UserAccountManager2.getInstance().logoutCurrentAccount(null);
        SignedInRule.waitFor("the upload forgotten", () -> !TokenManager.getInstance().isTokenUploaded(account.userId));
        assertNotEquals(token, FirebaseMessaging.getInstance().getToken().getResult());
        assertFalse(account.server.osPush(account.userId, Map.of("type", "test")));
    }
}
