package com.im.common.network.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.im.R;
import com.im.user.uinfo.UserAccountManager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.SignedInRule;

/**
 * The signed-in account's own link, one job after another in one signed-in session:
 * <ul>
 * <li>after sign-up the account's link runs the handshake (INIT_CONNECTION, GET_TIME, AUTH with the signed session
 * key) and applies the app config of the auth answer: the link host and the file-size limit;</li>
 * <li>keep server time: when the user sets the device's clock (the system's time-change broadcast, heard through
 * the home page's receiver), the app asks the server for the time again and its server-corrected clock follows;</li>
 * <li>"logged in elsewhere" (last, as it ends the session): the server's push 14 on the account's link brings up
 * the conflict dialog; confirming it logs the account out on this device. The link is the client that served the
 * sign-up, handed from the default (not signed-in) client to the account.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLinkTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void theAccountsLinkAuthenticatesKeepsTimeAndHearsConflicts() throws Exception {
        // Job: the signed-in link authenticates and applies the server's config.
        TcpClient link = TcpClient.getInstance(account.userId);
        SignedInRule.waitFor("the account's link", () -> link.getConnectState() == TcpClient.ConnectState.connected);
        SignedInRule.waitFor("auth", () -> account.server.online(account.userId));
        assertEquals(account.server.host, UserAccountManager2.getInstance().getLinkBaseHost());
        assertEquals(512 * 1024 * 1024, UserAccountManager2.getInstance().getFileSizeLimit2());

        // Job: a clock change corrects the server clock.
        account.settle();
        TcpClient client = TcpClient.getInstance(account.userId);
        client.setServerTime(System.currentTimeMillis() - 3_600_000L); // as if the device clock moved an hour
        assertTrue(System.currentTimeMillis() - client.getServerTime() > 3_000_000L);
        account.home.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        SignedInRule.waitFor("the corrected clock", () -> Math.abs(System.currentTimeMillis() - client.getServerTime()) < 5_000L);
        account.settle();

        // Job: the conflict push asks, and confirming logs out.
        TcpClient accountLink = TcpClient.getInstance(account.userId);
        SignedInRule.waitFor("the account's link", () -> account.server.online(account.userId));
        account.server.push(account.userId, -1, 14, null);
        String tip = RuntimeEnvironment.getApplication().getString(R.string.conflict_error_tip);
        AtomicReference<Dialog> conflict = new AtomicReference<>();
        SignedInRule.waitFor("the conflict dialog", () -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                TextView message = shown.findViewById(R.id.message);
                if (shown.isShowing() && message != null && tip.contentEquals(message.getText())) conflict.set(shown);
            }
            return conflict.get() != null;
        });
        Dialog dialog = conflict.get();
        dialog.findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the local logout", () -> !UserAccountManager2.getInstance().isSessionOnlineById(account.userId));
        // The logout drops the account's link.
        SignedInRule.waitFor("the link dropped", () -> !TcpClient.instances.containsValue(accountLink));
        assertFalse(dialog.isShowing());
    }
}
