package com.im.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.user.setting.UserProfileSettingActivity;
import com.im.user.uinfo.UserAccountManager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;

/**
 * Confirm logout: on the profile page, "log out" asks first, once the account's device count is
 * known; for an account that may link several devices the dialog has the plain wording and no box to
 * tick, and its confirm logs the account out.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutDialogTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void confirmLogsOut() throws Exception {
        // a loading tip shows while the device count is fetched
        LogoutDialog dialog = openLogoutDialog(signedIn);
        // the account may link several devices (the server's app config): the plain wording, no box to tick
        assertEquals(signedIn.home.getString(R.string.log_out_tip, signedIn.home.getString(R.string.app_name)),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.check_ignore).getVisibility());

        Thread.sleep(510); // the button takes one click per half second of wall-clock time
        dialog.findViewById(R.id.btn_right).performClick();
        assertFalse(dialog.isShowing());
        SignedInRule.waitFor("logged out", () -> !UserAccountManager2.getInstance().isLoggedIn());
    }

    /** "Log out" on the profile page, opened from the home page; returns the logout dialog once it shows. */
    static LogoutDialog openLogoutDialog(SignedInRule signedIn) throws InterruptedException {
        UserProfileSettingActivity.start(signedIn.home);
        UserProfileSettingActivity profile = Robolectric.buildActivity(UserProfileSettingActivity.class,
                shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
        signedIn.settle();
        Thread.sleep(510); // the page takes one click per half second of wall-clock time
        View logout = ChatFixture.withText(profile.getWindow().getDecorView(), profile.getString(R.string.logout));
        ChatFixture.layOut(profile);
        assertTrue("'Log out' has a size", logout.getWidth() > 0 && logout.getHeight() > 0);
        logout.performClick();
        LogoutDialog[] shown = new LogoutDialog[1];
        SignedInRule.waitFor("the logout dialog", () -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof LogoutDialog && d.isShowing()) shown[0] = (LogoutDialog) d;
            return shown[0] != null;
        });
        return shown[0];
    }
}
