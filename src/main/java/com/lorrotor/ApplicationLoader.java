package com.lorrotor;

import android.app.Application;
import android.content.Context;

/**
 * The application base of the lorrotor UI library: it publishes the application context to code that has
 * no Context at hand, as soon as the process attaches it.
 */
public class ApplicationLoader extends Application {
    public static volatile Context applicationContext;

    public static Context getContext() {
        return applicationContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        applicationContext = this;
    }

    @Override
    public void onCreate() {
        applicationContext = this;
        super.onCreate();
    }
}
