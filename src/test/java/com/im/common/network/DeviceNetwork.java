package com.im.common.network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import com.im.common.network.retrofit.RetrofitApi;
import com.im.common.network.tcp.TcpClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helper: the device's network as the app hears of it, and waiting for the app's network threads. */
public final class DeviceNetwork {
    private DeviceNetwork() {
    }

    /** Wi-Fi with internet comes up: the network callbacks that the app registered (NetworkUtils) hear of it. */
    public static void goOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), caps);
        }
    }

    /** The network goes away: no active network, and the app's callbacks hear that it was lost. */
    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
        }
    }

    /**
     * Forgets the links, server list and HTTP client that an earlier test of the same run left in
     * static state (Robolectric keeps the app's classes loaded between test classes), so that the
     * app reads this test's server from the settings again.
     */
    public static void forgetEarlierServers() throws Exception {
        Field field = TcpClient.class.getDeclaredField("instances");
        field.setAccessible(true);
        Map<?, ?> links = (Map<?, ?>) field.get(null);
        synchronized (TcpClient.class) {
            for (Object link : links.values()) {
                ((TcpClient) link).close();
            }
            links.clear();
        }
        TcpClient.netConfig = null;
        Field api = RetrofitApi.class.getDeclaredField("instance");
        api.setAccessible(true);
        api.set(null, null);
    }

    /** Runs the main looper until the condition holds (answers arrive on network threads). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
