/*
 * Stand-in for the mediasoup client library (org.mediasoup.droid; native, needs a device and a media
 * server). Only the members that the call code uses.
 */
package org.mediasoup.droid;

import android.content.Context;

public class MediasoupClient {
    private static volatile boolean initialized;

    public static void initialize(Context appContext) {
        initialized = true;
    }

    public static String version() {
        return "stand-in";
    }

    static boolean isInitialized() {
        return initialized;
    }
}
