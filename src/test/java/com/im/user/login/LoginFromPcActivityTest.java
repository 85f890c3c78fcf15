package com.im.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.im.R;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.common.qrcode.ScanCodeActivity;
import com.im.user.sign.LoginActivity;
import com.im.user.uinfo.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ImServerRule;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Older login screens (log in from a computer): on the choice screen of an account that is active
 * elsewhere, "log in from computer" opens the computer page; its scan button opens the QR scanner
 * for a signed-out user, and the page closes once the computer has signed this phone in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFromPcActivityTest {
    @Rule
    public final ImServerRule rule = new ImServerRule();

    @Test
    public void scanOpensTheScannerAndSignInClosesThePage() throws Exception {
        Store.Account old = ReplaceOldDevicesTest.accountOnAnotherPhone(rule);
        synchronized (rule.server.store) {
            rule.server.store.codes.put("+1 5550177", "246810");
        }
        Robolectric.buildActivity(LoginActivity.class).setup();
        UserInfo user = new UserInfo();
        user.setUserId(old.id);
        user.setNick("Bob");
        user.setCountryCode("+1");
        user.setPhone("5550177");
        user.checkCode = "246810";
        Activity signIn = Robolectric.buildActivity(Activity.class).setup().get();
        UserHandleActivity.startLoginWithOptions(signIn, user, false, false, 1);
        UserHandleActivity handle = Robolectric.buildActivity(UserHandleActivity.class,
                shadowOf(signIn).getNextStartedActivityForResult().intent).setup().get();
        handle.findViewById(R.id.yes_title).performClick();
        ChooseLoginActivity chooser = Robolectric.buildActivity(ChooseLoginActivity.class,
                shadowOf(handle).getNextStartedActivityForResult().intent).setup().get();
        while (shadowOf(chooser).getNextStartedActivity() != null) ; // screens opened so far

        chooser.findViewById(R.id.layout_login_pc).performClick();
        Intent open = shadowOf(chooser).getNextStartedActivity();
        assertEquals(LoginFromPcActivity.class.getName(), open.getComponent().getClassName());
        LoginFromPcActivity page = Robolectric.buildActivity(LoginFromPcActivity.class, open).setup().get();
        page.findViewById(R.id.btn_scan).performClick();
        Intent scan = shadowOf(page).getNextStartedActivity();
        assertEquals(ScanCodeActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("EXTRA_FROM_UNLOGIN", false));
        assertFalse(page.isFinishing());

        // What the computer's bind flow posts once this phone is signed in.
        AppEventPoster.postNamedEvent(old.id, "USER_ALREADY_LOGINED_NEED_FINISH", null);
        SignedInRule.waitFor("the page to close", page::isFinishing);
    }
}
