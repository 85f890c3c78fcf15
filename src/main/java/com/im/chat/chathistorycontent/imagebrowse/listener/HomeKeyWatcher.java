/*
 * Turns system broadcasts into a single home-pressed callback. The constructor prepares a receiver
 * and an intent filter for the close-system-dialogs action. The receiver's onReceive inspects each
 * intent and calls the listener set through setListener in two cases: when dialogs were closed for
 * the home key, recent apps or dream reason, or when the screen turned off.
 */
package com.im.chat.chathistorycontent.imagebrowse.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class HomeKeyWatcher {

    private Context context;
    private IntentFilter filter;
    private HomeKeyListener listener;
    private SystemDialogReceiver receiver;

    public HomeKeyWatcher(Context context) {
        this.context = context;
        this.receiver = new SystemDialogReceiver();
        this.filter = new IntentFilter();
        this.filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void start() {

    }

    public void stop() {

    }

    public interface HomeKeyListener {
        void onHomePressed();
    }

    /**
     * As an inner class it reads the watcher's listener when a broadcast arrives, so setListener
     * may be called after the receiver exists.
     */
    class SystemDialogReceiver extends BroadcastReceiver {

        final String dreamValue = "dream";
        final String homeKeyValue = "homekey";
        final String reasonExtra = "reason";
        final String recentAppsValue = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean shouldCallback = false;
            String action = intent.getAction();
            // An intent with no action, or a close-dialogs intent with an empty or other reason,
            // never triggers the callback. A missing listener is skipped.
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(reasonExtra);
                    if (!TextUtils.isEmpty(reason)) {
                        shouldCallback = reason.equals(recentAppsValue) || reason.equals(homeKeyValue)
                                || reason.equals(dreamValue);
                    }
                } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    shouldCallback = true;
                }

                if (shouldCallback && listener != null) {
                    listener.onHomePressed();
                }
            }
        }
    }
}
