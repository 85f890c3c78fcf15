package com.im.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.im.contact.ContactFixture;
import com.im.contact.ui.friendrequest.FriendRequestListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SignedInRule;

/**
 * Open a page from a notification: the notice of a contact request, tapped, goes through
 * ExtShareBridgeActivity (an action that is no share) to the home page, which opens the request list.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestNoticeOpensListTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void tappedRequestNoticeOpensTheRequests() throws Exception {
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
}
