/*
 * Answers isConnected by asking ConnectivityManager for the active network on every call, keeping
 * no state between calls.
 */
package com.zenlenix.rxjava;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks the system at each call whether an active network is connected.
 */
public class LiveNetworkMonitor implements Connectable {

    private final Context context;

    public LiveNetworkMonitor(Context context) {
        // Keeps the application context when the given context has one, and the given context
        // itself otherwise.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives false.
        return info != null && info.isConnected();
    }
}
