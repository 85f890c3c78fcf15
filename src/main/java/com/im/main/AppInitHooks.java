/*
 * Static hooks for the start, the end and each step of app init; all three bodies are empty, so
 * calls to them do nothing.
 */
package com.im.main;

public final class AppInitHooks {

    public static void onInitStart(AppInitManager.InitListener listener) {
    }

    public static void onInitEnd(AppInitManager.InitListener listener) {
    }

    public static void onInitStep(AppInitManager.InitListener listener, int step) {
    }
}
