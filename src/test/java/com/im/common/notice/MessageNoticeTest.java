package com.im.common.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.im.chat.chatwindow.ChatFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import stubs.server.SignedInRule;

/**
 * Show message notifications: a message from a contact that arrives while the app is in the
 * background posts one system notification on its chat's channel: a message notice with the chat's
 * title, the sender and the text as preview.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageNoticeTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void backgroundMessagePostsNotification() throws Exception {
        // The user has allowed the app's notifications.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        int bob = ChatFixture.addChat(signedIn, "Bob");
        signedIn.toBackground();
        ChatFixture.receive(signedIn, bob, "see you at noon");

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        SignedInRule.waitFor("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notice = shown.get(0);
        assertEquals(Notification.CATEGORY_MESSAGE, notice.category);
        assertNotNull(manager.getNotificationChannel(notice.getChannelId()));
        assertEquals("Bob", String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE)));
        assertEquals("see you at noon", String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Bundle message = (Bundle) notice.extras.getParcelableArray(Notification.EXTRA_MESSAGES)[0];
        assertEquals("Bob", String.valueOf(message.getCharSequence("sender")));
        assertEquals("see you at noon", String.valueOf(message.getCharSequence("text")));
    }
}
