/*
 * Persists the floating window's x and y and an orientation flag in a private SharedPreferences
 * file. Each static getter or setter reads or writes one key.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.floatvideo;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlenix.utils.ApplicationUtil;

public class PipPrefs {

    private static final String PREF_KEY_X = "layout_x";
    private static final String PREF_KEY_Y = "layout_y";
    private static final String PREF_KEY_ORIENTATION = "layout_orientation";
    private static final String PREF_NAME = "b";

    /**
     * Defaults to true when never written; the x and y getters default to 0.
     */
    public static boolean getLayoutOrientation() {
        return getPrefs().getBoolean(PREF_KEY_ORIENTATION, true);
    }

    public static int getLayoutX() {
        return getPrefs().getInt(PREF_KEY_X, 0);
    }

    public static int getLayoutY() {
        return getPrefs().getInt(PREF_KEY_Y, 0);
    }

    /**
     * Looked up on each call rather than cached.
     */
    private static SharedPreferences getPrefs() {
        return ApplicationUtil.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setLayoutOrientation(boolean isLandscape) {
        // apply writes to disk in the background, so getters see the value at once even if it is
        // not yet on disk.
        getPrefs().edit().putBoolean(PREF_KEY_ORIENTATION, isLandscape).apply();
    }

    public static void setLayoutX(int x) {
        getPrefs().edit().putInt(PREF_KEY_X, x).apply();
    }

    public static void setLayoutY(int y) {
        getPrefs().edit().putInt(PREF_KEY_Y, y).apply();
    }
}
