package com.im.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.im.common.network.tcp.TcpClient;
import com.im.user.UserSuspendActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Route by login state: when the server refuses the account's sign-in as suspended (1301) on the next
 * connect, the home page is started again for the account and leads to the suspended screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SuspendedAccountTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aSuspendedAccountIsLedToTheSuspendedScreen() throws Exception {
        signedIn.settle();
        synchronized (signedIn.server.store) {
            signedIn.server.store.account(signedIn.userId).suspended = true;
        }
        com.zenlenix.BaseActivity.instance = signedIn.home; // the home page is in front
        TcpClient.getInstance(signedIn.userId).getChannelContext().channel().close().sync();

        SignedInRule.waitFor("the suspended screen", () -> {
            Intent next = shadowOf(signedIn.home).getNextStartedActivity();
            if (next == null || next.getComponent() == null) return false;
            if (next.getBooleanExtra("change_user", false)) signedIn.newIntent(next); // as the account is started again
            return next.getComponent().getClassName().equals(UserSuspendActivity.class.getName());
        });
    }
}
