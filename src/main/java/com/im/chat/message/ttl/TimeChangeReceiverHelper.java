package com.im.chat.message.ttl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers and unregisters the clock-change receiver.
 */
public class TimeChangeReceiverHelper {

    public static SystemTimeChangedReceiver registerReceiver(Context context, TtlManager.ExpireListener listener) {
        SystemTimeChangedReceiver receiver = new SystemTimeChangedReceiver(listener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(receiver, filter);
        return receiver;
    }

    public static void unregisterReceiver(Context context, SystemTimeChangedReceiver receiver) {
        if (receiver == null) {
            return;
        }
        context.unregisterReceiver(receiver);
    }
}
