package com.im.chat.message.ttl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the user sets the device clock or time zone, so timers that run on the
 * server-corrected clock can refresh it.
 */
public class SystemTimeChangedReceiver extends BroadcastReceiver {

    private final TtlManager.ExpireListener listener;

    public SystemTimeChangedReceiver(TtlManager.ExpireListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            if (listener != null) {
                listener.onExpire();
            }
        }
    }
}
