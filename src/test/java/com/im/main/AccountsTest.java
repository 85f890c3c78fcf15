package com.im.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.im.ModuleManager;
import com.im.ModuleRegistry;
import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.user.sign.LoginActivity;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.user.callback.UserCallbacks;
import stubs.server.SignedInRule;

/**
 * The user's accounts on this device:
 * <ul>
 * <li>switch or add an account: a long press on the Settings tab opens the account menu, which shows the signed-in
 * account and "Add account"; "Add account" opens the login screen;</li>
 * <li>start per-account services: once a user has signed up, each per-account module of the registry exists for that
 * account; logging the account out tears them all down (last: it ends the session).</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void accountMenuThenModulesUntilLogout() throws Exception {
        // Switch or add an account (was AccountSwitchDialogTest)
        addAccountOpensTheLogin();
        // Start per-account services, until the log-out (was AppInitManagerTest)
        modulesLiveFromSignInToLogout();
    }

    private void addAccountOpensTheLogin() throws Exception {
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

    private void modulesLiveFromSignInToLogout() throws Exception {
        ModuleManager modules = ModuleManager.Companion.getLazyInstance();
        SignedInRule.waitFor("the account's modules", () -> {
            for (ModuleRegistry.ModuleEntry entry : ModuleRegistry.INSTANCE.getModules()) {
                if (modules.getModule(signedIn.userId, entry.getClz()) == null) return false;
            }
            return true;
        });
        signedIn.settle();

        // as the profile page's "log out" does
        UserAccountManager2.getInstance().logoutCurrentAccount(new UserCallbacks.SyncCallback() {
            @Override
            public void onSynced(long callbackUserId, boolean logoutApp) {
            }

            @Override
            public void onError(UserException exc) {
            }
        });
        SignedInRule.waitFor("logged out", () -> !UserAccountManager2.getInstance().isLoggedIn());
        SignedInRule.waitFor("the modules gone", () -> modules.getModule(signedIn.userId, ModuleRegistry.INSTANCE.getModules().get(0).getClz()) == null);
        for (ModuleRegistry.ModuleEntry entry : ModuleRegistry.INSTANCE.getModules()) {
            assertNull(entry.getClz().getSimpleName(), modules.getModule(signedIn.userId, entry.getClz()));
        }
    }
}
