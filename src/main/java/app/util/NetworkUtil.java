/*
 * Reports the Wi-Fi MAC address, the network state and the total traffic speed, forwarding the
 * state checks to NetworkUtils. The deprecated checks ignore their context argument.
 * getTrafficSpeed keeps its previous byte total and timestamp in public static fields, so every
 * caller shares one baseline.
 */
package app.util;

import android.content.Context;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenlenix.utils.NetworkUtils;

public class NetworkUtil {
    public static final String TAG = "NetworkUtil";
    public static long lastTimeMillis = 0;
    public static long lastTrafficBytes = 0;

    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo != null ? wifiInfo.getMacAddress() : "";
    }

    public static int getWifiState() {
        if (NetworkUtils.isAvailable()){
            // 1 for Wi-Fi, 0 for another available network, -1 when no network is available.
            return NetworkUtils.isWifi() ? 1 : 0;
        }else {
            return -1;
        }
    }

    public static double getTrafficSpeed(){
        long totalBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        long now = System.currentTimeMillis();
        long bytesDiff = totalBytes - lastTrafficBytes;
        long timeDiff = now - lastTimeMillis;
        // Bytes per second since the last call: 500000 bytes over 2000 ms gives 250000. Both
        // baselines start at 0, so the first call spans all counted bytes over epoch time. Two
        // calls in one millisecond make timeDiff 0, giving Infinity or NaN.
        double speed = (double) bytesDiff / timeDiff * 1000;
        lastTrafficBytes = totalBytes;
        lastTimeMillis = now;
        return speed;
    }

    @Deprecated
    public static boolean isMobileConnected(Context context) {
        return NetworkUtils.isCellular();
    }

    @Deprecated
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isAvailable();
    }

    @Deprecated
    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isAvailable();
    }

    @Deprecated
    public static boolean isWifiConnected(Context context) {
        return NetworkUtils.isWifi();
    }

}
