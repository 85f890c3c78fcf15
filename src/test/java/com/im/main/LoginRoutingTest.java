package com.im.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.im.chat.recent.folder.FolderMainFragment;
import com.im.common.network.tcp.TcpClient;
import com.im.contact.ContactFixture;
import com.im.contact.ui.friendrequest.FriendRequestListActivity;
import com.im.user.UserSuspendActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SignedInRule;

/**
 * Route the home page when it is started again:
 * <ul>
 * <li>a sign-in that ends on a home page already shown (an account added, a password set) routes it again: the pager
 * is rebuilt and its chats page refreshed, the page that the pager shows (the refresh went to a page that the pager
 * never showed, and failed);</li>
 * <li>open a page from a notification: the notice of a contact request, tapped, goes through ExtShareBridgeActivity (an
 * action that is no share) to the home page, which opens the request list;</li>
 * <li>route by login state: when the server refuses the account's sign-in as suspended (1301) on the next connect, the
 * home page is started again for the account and leads to the suspended screen (last: it ends the session).</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRoutingTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void signInAgainNoticeThenSuspended() throws Exception {
        // A sign-in that ends on a home page already shown (was SignInAgainTest)
        theShownChatsPageIsRefreshed();
        // Open a page from a notification (was RequestNoticeOpensListTest)
        tappedRequestNoticeOpensTheRequests();
        // Route by login state, a suspended account; the user is back in the app first (was SuspendedAccountTest)
        signedIn.toForeground();
        aSuspendedAccountIsLedToTheSuspendedScreen();
    }

    private void theShownChatsPageIsRefreshed() throws Exception {
        signedIn.settle();
        MainActivity.startMainAfterLogin(signedIn.home);
        for (Intent next; (next = shadowOf(signedIn.home).getNextStartedActivity()) != null; ) {
            if ("fromLogin".equals(next.getStringExtra("skip_type"))) signedIn.newIntent(next);
        }
        signedIn.settle();
        assertTrue(signedIn.home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FolderMainFragment && f.isResumed()));
    }

    private void tappedRequestNoticeOpensTheRequests() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user allowed notices and storage at sign-up
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        signedIn.settle();
        while (shadowOf(app).getNextStartedActivity() != null) ; // screens opened before
        signedIn.toBackground();
        int bob = ContactFixture.addUser(signedIn.server, "Bob", "bob_1", "5550123");
        ContactFixture.sendRequest(signedIn, bob, "hi, it's Bob");
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SignedInRule.waitFor("the request notice", () -> !shadowOf(notices).getAllNotifications().isEmpty());

        shadowOf(notices).getAllNotifications().get(0).contentIntent.send();
        Intent bridge = shadowOf(app).getNextStartedActivity();
        assertEquals(ExtShareBridgeActivity.class.getName(), bridge.getComponent().getClassName());
        ExtShareBridgeActivity opened = Robolectric.buildActivity(ExtShareBridgeActivity.class, bridge).setup().get();
        Intent home = shadowOf(opened).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        signedIn.newIntent(home);
        Intent list = shadowOf(signedIn.home).getNextStartedActivity();
        assertNotNull("no request list", list);
        assertEquals(FriendRequestListActivity.class.getName(), list.getComponent().getClassName());
    }

    private void aSuspendedAccountIsLedToTheSuspendedScreen() throws Exception {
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
