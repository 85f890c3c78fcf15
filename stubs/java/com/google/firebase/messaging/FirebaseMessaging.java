// Stand-in for Firebase Cloud Messaging (firebase-messaging is served, but its token and delivery are
// Google's push service, which can't be had here): the push token of this installation. A token is
// made at random when first asked for and kept until deleteToken; no cloud service is reached.
// deliver is the cloud's side, which the IM server replacement calls: a push to the current token
// starts the app's messaging service, as FCM does.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }

    /** False for a token that is not this installation's current one (deleted or replaced). */
    public static boolean deliver(String token, Map<String, String> data) {
        synchronized (INSTANCE) {
            if (token == null || !token.equals(INSTANCE.token)) {
                return false;
            }
        }
        Context context = ActivityThread.currentApplication();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return context.startService(intent) != null;
    }
}
