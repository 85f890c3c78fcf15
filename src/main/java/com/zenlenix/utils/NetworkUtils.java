/*
 * Tracks whether the device has a Wi-Fi, cellular, VPN or internet-capable connection and notifies
 * weakly held listeners when that changes. initNetState must be called first. Below API 24 it
 * installs a NetworkInfo-based LegacyNetworkState with a connectivity broadcast receiver. From API
 * 24 on it installs a callback-driven NetworkCallbackState. Either way the result goes into the
 * static state field that every query and addListener read. State objects compare new flag arrays
 * with the old ones and call notifyChanged only when they differ; notifyChanged passes the change
 * to listeners with flags saying which callbacks to invoke.
 */
package com.zenlenix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.zenlenix.BaseApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NetworkUtils {

    /**
     * Bit flags passed to notifyListener: 1 requests onWifiChanged, 2 requests onNetStateChanged,
     * and 3 requests both.
     */
    private static final int FLAG_WIFI = 1;
    private static final int FLAG_AVAILABLE = 2;
    private static final String TAG = "NetUtils";

    private static final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    private static final ArrayList<WeakReference<NetworkChangeListener>> listeners = new ArrayList<>();

    /**
     * Null until initNetState runs; the queries and addListener dereference it without a check.
     */
    private static NetworkState state;

    static void onConnectivityChanged() {
        refreshState();
    }

    /**
     * A listener already present is not added twice. A new one is notified at once with the
     * current flags, so it learns the present state without waiting for a change. Cleared weak
     * entries met during the scan are removed, and the notification happens while the listeners
     * lock is held.
     */
    public static void addListener(NetworkUtils.NetworkChangeListener listener) {
        if (listener == null) return;
        synchronized (listeners) {
            boolean add = true;
            for (Iterator<WeakReference<NetworkChangeListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
                NetworkChangeListener l = iterator.next().get();
                if (l == null) {
                    iterator.remove();
                } else if (l == listener) {
                    add = false;
                    break;
                }
            }
            if (add) {
                notifyListener(listener, state.getNotifyFlags());
                listeners.add(new WeakReference<>(listener));
            }
        }
    }

    /**
     * Any overlapping bit counts; with the single-bit flags used here that is the same as a bit
     * test.
     */
    private static boolean hasFlag(int flags, int flag) {
        return (flags & flag) > 0;
    }

    public static void initNetState() {
        if (Build.VERSION.SDK_INT < 24) {
            state = new LegacyNetworkState();
            registerLegacyReceiver();
        } else {
            state = new NetworkCallbackState();
            registerNetworkCallback();
        }
    }

    public static boolean isAvailable() {
        return state.isAvailable();
    }

    public static boolean isCellular() {
        return state.isCellular();
    }

    /**
     * Same result as isAvailable, the internet or connected flag, not a separate connectivity
     * check.
     */
    public static boolean isConnected() {
        return state.isAvailable();
    }

    public static boolean isVpn() {
        return state.isVpn();
    }

    public static boolean isWifi() {
        return state.isWifi();
    }

    /**
     * Runs on whichever thread delivered the change, broadcast or network callback, with the
     * listeners lock held, and drops entries whose listener has been collected.
     */
    private static void notifyListeners(int flags) {
        synchronized (listeners) {
            for (Iterator<WeakReference<NetworkChangeListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
                NetworkChangeListener l = iterator.next().get();
                if (l == null) {
                    iterator.remove();
                } else {
                    notifyListener(l, flags);
                }
            }
        }
    }

    /**
     * Wi-Fi is reported before the general change, so when both flags are set a listener sees the
     * new Wi-Fi value first.
     */
    private static void notifyListener(NetworkUtils.NetworkChangeListener l, int flags) {
        if (hasFlag(flags, FLAG_WIFI)) {
            l.onWifiChanged(state.isWifi());
        }
        if (hasFlag(flags, FLAG_AVAILABLE)) {
            l.onNetStateChanged();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void registerNetworkCallback() {
        final ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Listing two transport types makes the request match networks that use either cellular or
        // Wi-Fi.
        final NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        // A failed registration is swallowed, leaving state at its all-false defaults.
        try {
            // Only capability changes and losses are handled; a network enters the per-network map
            // on its first capabilities callback.
            cm.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    state.onCapabilitiesChanged2(network, networkCapabilities);
                }

                @Override
                public void onLost(Network network) {
                    state.onLost2(network);
                }
            });
        } catch (Exception ignored) {

        }
    }

    public static void removeListener(NetworkUtils.NetworkChangeListener listener) {
        if (listener == null) return;
        synchronized (listeners) {
            for (Iterator<WeakReference<NetworkChangeListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
                NetworkChangeListener l = iterator.next().get();
                if (l == null) {
                    iterator.remove();
                } else if (l == listener) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    private static void registerLegacyReceiver() {
        // Reads the active network before registering, so state is filled in before the first
        // broadcast arrives.
        refreshState();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BaseApplication.getInstance().registerReceiver(connectivityReceiver, filter);
    }

    private static void refreshState() {
        final ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        state.updateFromInfo(networkInfo);
    }

    private static abstract class NetworkState {

        // order matters: wifi, cellular, vpn, realAvailable
        protected boolean[] states = new boolean[4];

        /**
         * When available, listeners get onWifiChanged() and onNetStateChanged(). When not
         * available, they get onNetStateChanged() only.
         */
        public int getNotifyFlags() {
            return isAvailable() ? (FLAG_WIFI | FLAG_AVAILABLE) : FLAG_AVAILABLE;
        }

        public boolean isAvailable() {
            return states[3];
        }

        public boolean isCellular() {
            return states[1];
        }

        public boolean isVpn() {
            return states[2];
        }

        public boolean isWifi() {
            return states[0];
        }

        /**
         * Default no-op hooks: only NetworkCallbackState overrides onLost2 and
         * onCapabilitiesChanged2, and only LegacyNetworkState overrides updateFromInfo, so each
         * subclass responds to one kind of input.
         */
        public void onLost2(Network network) {

        }

        /**
         * Logs the state's toString and pushes the change to every live listener, using the flags
         * derived from the new availability.
         */
        public void notifyChanged() {
            LogUtils.debug(NetworkUtils.TAG, "onStateChanged: " + this);
            notifyListeners(getNotifyFlags());
        }

        public void onCapabilitiesChanged2(Network network, NetworkCapabilities networkCapabilities) {

        }

        public void updateFromInfo(NetworkInfo networkInfo) {

        }

        @Override
        public String toString() {
            return "NetInfo{" +
                    "isWifi=" + states[0] +
                    ", isCellular=" + states[1] +
                    ", isVpn=" + states[2] +
                    ", realAvailable=" + states[3] +
                    '}';
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static class NetworkCallbackState extends NetworkState {

        /**
         * Holds one NetworkCallbackState per Network purely as a four-flag record, so the maps of
         * those entries stay empty. It is guarded by synchronizing on the outer state object.
         */
        public final Map<Network, NetworkState> perNetworkStates = new HashMap<>(2);

        /**
         * Builds the flags in the documented order from the capabilities. Only if they differ are
         * they copied into the per-network record and the aggregate recomputed, so a repeated
         * callback with identical capabilities causes no notification.
         */
        private void updateNetworkState(NetworkState networkState, NetworkCapabilities networkCapabilities) {
            final boolean[] newState = new boolean[]{
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI),
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR),
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN),
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            };
            if (!Arrays.equals(networkState.states, newState)) {
                System.arraycopy(newState, 0, networkState.states, 0, networkState.states.length);
                updateAggregateState();
            }
        }

        /**
         * Decides which network's flags become the public state. The loop stops at the first Wi-Fi
         * entry or, with none, ends on whatever entry HashMap iteration yields last, which need
         * not be the most recently added. An empty map clears the flags, and listeners hear only
         * of real changes. The lock is reentrant when this is called from onCapabilitiesChanged2.
         */
        private void updateAggregateState() {
            NetworkState aggregatedState = null;
            synchronized (this) {
                // prefer a wifi network, otherwise take the last one seen
                for (NetworkState state : perNetworkStates.values()) {
                    aggregatedState = state;
                    if (state.isWifi()) {
                        break;
                    }
                }
                if (aggregatedState == null) {
                    if (!Arrays.equals(this.states, new boolean[4])) {
                        Arrays.fill(this.states, false);
                        notifyChanged();
                    }
                } else {
                    if (!Arrays.equals(this.states, aggregatedState.states)) {
                        System.arraycopy(aggregatedState.states, 0, this.states, 0, this.states.length);
                        notifyChanged();
                    }
                }
            }
        }

        @Override
        public void onLost2(Network network) {
            synchronized (this) {
                perNetworkStates.remove(network);
            }
            // Called after releasing the lock; updateAggregateState takes it again itself.
            updateAggregateState();
        }

        @Override
        public void onCapabilitiesChanged2(Network network, NetworkCapabilities networkCapabilities) {
            synchronized (this) {
                NetworkState networkState = perNetworkStates.get(network);
                // A network seen for the first time gets a fresh all-false record, so its first
                // capabilities count as a change unless all four flags are false.
                if (networkState == null) {
                    networkState = new NetworkCallbackState();
                    perNetworkStates.put(network, networkState);
                }
                updateNetworkState(networkState, networkCapabilities);
            }
        }
    }

    private static class LegacyNetworkState extends NetworkState {

        @Override
        public void updateFromInfo(NetworkInfo networkInfo) {
            boolean change = false;
            // A null NetworkInfo means no active network; it clears all flags and notifies only if
            // any flag was set.
            if (networkInfo == null) {
                if (!Arrays.equals(this.states, new boolean[4])) {
                    Arrays.fill(this.states, false);
                    change = true;
                }
            } else {
                // Example: an active, connected Wi-Fi network gives {true, false, false, true}, so
                // listeners receive flags 3 and onWifiChanged(true). The VPN flag is always false
                // on this path.
                final boolean[] newState = new boolean[]{
                        networkInfo.getType() == ConnectivityManager.TYPE_WIFI,
                        networkInfo.getType() == ConnectivityManager.TYPE_MOBILE,
                        false,  // legacy
                        networkInfo.isConnected() && networkInfo.isAvailable()
                };
                if (!Arrays.equals(this.states, newState)) {
                    System.arraycopy(newState, 0, this.states, 0, this.states.length);
                    change = true;
                }
            }
            if (change) {
                notifyChanged();
            }
        }
    }

    public interface NetworkChangeListener {
        void onWifiChanged(boolean isWifi);

        void onNetStateChanged();
    }

    /**
     * Every connectivity broadcast triggers a full re-read of the active network through
     * refreshState.
     */
    private static class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectivityChanged();
        }
    }
}
