package com.im.common.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.im.chat.chatwindow.ChatFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Act from a notification: the reply typed into a message notification's inline reply goes to the
 * chat as a message from this user, and the notification goes away.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationReplyTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void inlineReplySendsMessage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        int bob = ChatFixture.addChat(signedIn, "Bob");
        signedIn.toBackground();
        ChatFixture.receive(signedIn, bob, "lunch at noon?");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SignedInRule.waitFor("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());

        Notification.Action reply = shadowOf(manager).getAllNotifications().get(0).actions[0];
        RemoteInput[] inputs = reply.getRemoteInputs();
        Bundle typed = new Bundle();
        typed.putCharSequence(inputs[0].getResultKey(), "yes");
        Intent answer = new Intent();
        RemoteInput.addResultsToIntent(inputs, answer, typed);
        reply.actionIntent.send(app, 0, answer);

        Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, bob));
        SignedInRule.waitFor("the reply on the server", () -> {
            synchronized (signedIn.server.store) {
                return chat.messages.lastEntry().getValue().getSender() == signedIn.userId;
            }
        });
        assertEquals(2, chat.messages.size());
        SignedInRule.waitFor("the notification gone", () -> shadowOf(manager).getAllNotifications().isEmpty());
    }
}
