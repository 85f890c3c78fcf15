package com.zenlenix;

import android.content.Context;

import com.lorrotor.ApplicationLoader;

/** The application context for code that has none at hand. */
public class ContextHolder {
    public static Context getContext() {
        return ApplicationLoader.getContext();
    }
}
