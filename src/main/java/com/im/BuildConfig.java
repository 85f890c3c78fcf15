package com.im;

/** Build constants of the app module (a release build: its debug checks are off). */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
