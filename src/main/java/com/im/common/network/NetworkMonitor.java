/*
 * Registers a single receiver for connectivity broadcasts and turns each change into a named app
 * event, either reconnected or network lost. The receiver and the skip flag are static, so one
 * registration and one flag serve the whole process. Call register before any event can arrive,
 * and unregister with a context that can remove the same receiver.
 */
package com.im.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;

import com.zenlenix.utils.NetworkUtils;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;

public class NetworkMonitor {
    /**
     * Starts true and is set false by the first broadcast. Nothing here sets it back, so only the
     * first broadcast the process receives is skipped, not the first after each register.
     */
    static boolean firstChangeIgnored = true;
    static ConnectivityReceiver receiver;

    public static void register(@NonNull Context context) {
        // Double-checked: the outer test avoids the lock once registered, and the inner test stops
        // two racing threads from both registering a receiver.
        if (receiver == null) {
            synchronized (NetworkMonitor.class) {
                if (receiver == null) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    receiver = new ConnectivityReceiver();
                    context.registerReceiver(receiver, filter);
                }
            }
        }
    }

    public static void unregister(@NonNull Context context) {
        if (receiver != null) {
            // Clearing the field lets a later register call create and register a fresh receiver.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    static class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The sticky broadcast delivered on registration is skipped
                if (firstChangeIgnored) {
                    firstChangeIgnored = false;
                    return;
                }
                // Connectivity is read from NetworkUtils, not from the intent extras. Both events
                // carry user id 0 and an empty payload.
                if (NetworkUtils.isConnected()) {
                    AppEventPoster.postNamedEvent(0L, "NET-RE-CON", "");
                } else {
                    AppEventPoster.postNamedEvent(0L, "NET_WORK_LOST", "");
                }
            }
        }
    }
}
