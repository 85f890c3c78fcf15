package com.im.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.user.sign.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;

/**
 * Switch or add an account: a long press on the Settings tab opens the account menu, which shows
 * the signed-in account and "Add account"; "Add account" opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSwitchDialogTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void addAccountOpensTheLogin() throws Exception {
        MainActivity home = signedIn.home;
        signedIn.settle();
        home.findViewById(R.id.nv_menu_settings).performLongClick();
        SignedInRule.idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue("no account menu", menu instanceof AccountSwitchDialog && menu.isShowing());
        View root = menu.getWindow().getDecorView();
        assertNotNull("the account is not listed", ChatFixture.withText(root, CurrentUser.getUserAddress()));

        while (shadowOf(home).getNextStartedActivity() != null) ; // screens opened before
        View add = ChatFixture.withText(root, home.getString(R.string.add_account));
        assertNotNull("no add account", add);
        while (!(add instanceof BlurMenuItem)) add = (View) add.getParent();
        add.performClick();
        SignedInRule.idle();
        assertFalse(menu.isShowing());
        Intent login = shadowOf(home).getNextStartedActivity();
        assertNotNull("no login screen", login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
