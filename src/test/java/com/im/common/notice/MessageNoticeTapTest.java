package com.im.common.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Open a chat from a notification: a tap on a message's notification brings up the home page with
 * that chat open, the message in it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageNoticeTapTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void tapOpensTheChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        int bob = ChatFixture.addChat(signedIn, "Bob");
        String dialogId = Store.privateDialogId(signedIn.userId, bob);
        signedIn.toBackground();
        ChatFixture.receive(signedIn, bob, "see you at noon");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SignedInRule.waitFor("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notice = shadowOf(manager).getAllNotifications().get(0);

        while (shadowOf(app).getNextStartedActivity() != null) ; // screens opened before
        notice.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap opens nothing", open);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        signedIn.toForeground();
        signedIn.newIntent(open);
        MainActivity home = signedIn.home;
        SignedInRule.waitFor("Bob's chat with the message", () -> home.getVFragment() instanceof ChatWindowFragment
                && dialogId.equals(((ChatWindowFragment) home.getVFragment()).getDialogId())
                && ChatFixture.withText(home.getWindow().getDecorView(), "see you at noon") != null);
        signedIn.settle();
    }
}
