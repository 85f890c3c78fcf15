package com.im.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.im.R;
import com.im.common.network.tcp.TcpClient;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.UserAccountManager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Confirm logout, single device: for an account that may link only this device the dialog warns
 * that the data goes with it, and its confirm works only once the box is ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutSingleDeviceTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void confirmNeedsTheTickedBox() throws Exception {
        synchronized (signedIn.server.store) {
            signedIn.server.store.account(signedIn.userId).deviceLimit = 1;
        }
        // the next sign-in of the link (AUTH) reports the limit in the app config
        TcpClient.getInstance(signedIn.userId).getChannelContext().channel().close().sync();
        SignedInRule.waitFor("the limit", () -> SettingManager.getInstance(signedIn.userId).getDeviceStatus() == 1);
        signedIn.settle();
        LogoutDialog dialog = LogoutDialogTest.openLogoutDialog(signedIn);
        assertEquals(signedIn.home.getString(R.string.lot_out_only_tip), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        CheckBox box = dialog.findViewById(R.id.check_ignore);
        assertEquals(View.VISIBLE, box.getVisibility());

        View confirm = dialog.findViewById(R.id.btn_right);
        assertFalse("confirm works without the box", confirm.isEnabled() || confirm.isClickable());
        box.performClick();
        assertTrue(confirm.isEnabled() && confirm.isClickable());
        Thread.sleep(510); // the button takes one click per half second of wall-clock time
        confirm.performClick();
        assertFalse(dialog.isShowing());
        SignedInRule.waitFor("logged out", () -> !UserAccountManager2.getInstance().isLoggedIn());
    }
}
