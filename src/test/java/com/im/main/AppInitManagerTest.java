package com.im.main;

import static org.junit.Assert.assertNull;

import com.im.ModuleManager;
import com.im.ModuleRegistry;
import com.im.user.uinfo.UserAccountManager2;
import app.user.callback.UserCallbacks;
import com.im.user.uinfo.UserException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Start per-account services: once a user has signed up, each per-account module of the registry
 * exists for that account; logging the account out tears them all down.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInitManagerTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void modulesLiveFromSignInToLogout() throws Exception {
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
