/*
 * Stand-in for Firebase Crashlytics. Its reports go to a Firebase project's server, which can't be had here
 * (and the real client needs that project's configuration to start), so this only keeps the collection
 * switch that the app sets; nothing is collected or sent.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
