package com.zenlenix.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Styles a dialog's window after its content is set: its system bar icons follow the app's day or night
 * mode, dark on a light theme and light on a dark one.
 */
public final class WindowStyler {
    public static final WindowStyler INSTANCE = new WindowStyler();
    public static final WindowStyler instance = INSTANCE;

    private WindowStyler() {
    }

    public static void applyStyle(Context context, Window window) {
        if (context == null || window == null) {
            return;
        }
        boolean night = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        int light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : 0);
        decor.setSystemUiVisibility(night ? flags & ~light : flags | light);
    }

    public static void apply(Context context, Window window) {
        applyStyle(context, window);
    }

    public static void applyTo(Context context, Window window) {
        applyStyle(context, window);
    }

    public static void styleWindow(Context context, Window window) {
        applyStyle(context, window);
    }
}
