package com.im.common.network.tcp;

import static org.junit.Assert.assertFalse;

import android.app.Dialog;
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
 * "Logged in elsewhere": the server's push 14 on the account's link brings up the conflict dialog;
 * confirming it logs the account out on this device. The link is the client that served the sign-up,
 * handed from the default (not signed-in) client to the account.
 */
@RunWith(RobolectricTestRunner.class)
public class ConflictTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void conflictPushAsksAndConfirmLogsOut() throws Exception {
        TcpClient link = TcpClient.getInstance(account.userId);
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
        SignedInRule.waitFor("the link dropped", () -> !TcpClient.instances.containsValue(link));
        assertFalse(dialog.isShowing());
    }
}
