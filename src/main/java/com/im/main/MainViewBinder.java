/*
 * bindMainView has an empty body, so calling it has no effect.
 */
package com.im.main;

public final class MainViewBinder {
    public static void bindMainView(MainCallbacks mainView) {

    }
}
