package com.lorrotor;

/** Build constants of the lorrotor library module (a release build: its debug checks are off). */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean myAppDebug = false;
}
