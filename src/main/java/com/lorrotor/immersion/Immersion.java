/*
 * Keeps one settings object per window in a weak map, so repeated with() calls for the same
 * activity or dialog return the same builder and its earlier choices. Builder methods only record
 * flags and colours; init() writes them to the window's flags, bar colours and decor system UI
 * visibility. The static helpers work without an instance, on any window or activity.
 */
package com.lorrotor.immersion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Immersive system bars of an activity or of a dialog shown over it: transparent bars, bar colours and
 * dark or light bar icons, set through a builder and applied by init(). The settings of each window are
 * kept, so a later call sees whether its status bar asked for a dark font.
 */
public class Immersion {
    /**
     * Weak keys let a window's entry go once nothing else holds the window; with() also purges
     * entries whose activity is destroyed.
     */
    private static final Map<Window, Immersion> INSTANCES = new WeakHashMap<>();

    private final Activity activity;
    private final Window window;
    private final BarParams barParams = new BarParams();

    /** What the builder set. */
    public static class BarParams {
        public boolean statusBarDarkFont;
        public boolean navigationBarDarkIcon;
        public boolean transparentStatusBar;
        public boolean transparentNavigationBar;
        public int navigationBarColor = Color.BLACK;
    }

    private Immersion(Activity activity, Window window) {
        this.activity = activity;
        this.window = window;
    }

    public static Immersion with(Activity activity) {
        return with(activity, activity.getWindow());
    }

    public static Immersion with(Activity activity, Dialog dialog) {
        return with(activity, dialog.getWindow());
    }

    /**
     * Synchronized because the static map is shared by all callers.
     */
    private static synchronized Immersion with(Activity activity, Window window) {
        Iterator<Immersion> it = INSTANCES.values().iterator();
        while (it.hasNext()) {
            // Each call first sweeps out the settings of destroyed activities, before the lookup.
            if (it.next().activity.isDestroyed()) {
                it.remove();
            }
        }
        Immersion immersion = INSTANCES.get(window);
        if (immersion == null) {
            immersion = new Immersion(activity, window);
            INSTANCES.put(window, immersion);
        }
        return immersion;
    }

    /** Forgets the settings of the dialog's window. */
    public static synchronized void destroy(Activity activity, Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            INSTANCES.remove(dialog.getWindow());
        }
    }

    public BarParams getBarParams() {
        return barParams;
    }

    public Immersion transparentBar() {
        barParams.transparentStatusBar = true;
        barParams.transparentNavigationBar = true;
        return this;
    }

    public Immersion transparentNavigationBar() {
        barParams.transparentNavigationBar = true;
        return this;
    }

    public Immersion statusBarDarkFont(boolean darkFont) {
        barParams.statusBarDarkFont = darkFont;
        return this;
    }

    public Immersion navigationBarDarkIcon(boolean darkIcon) {
        barParams.navigationBarDarkIcon = darkIcon;
        return this;
    }

    public Immersion navigationBarColor(int colorRes) {
        // Takes a colour resource id, resolved right away against the activity.
        barParams.navigationBarColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    /** Applies the settings to the window. */
    public void init() {
        if (window == null) {
            return;
        }
        // Needed for the window to paint the bar colours set below.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // Starts from the decor's current flags so other system UI flags stay; layout-stable is
        // always added.
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (barParams.transparentStatusBar) {
            // The status bar colour changes only for a transparent status bar, which also lets
            // content lay out under it.
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        // The navigation bar colour is always written: transparent, or the chosen colour, black by
        // default.
        window.setNavigationBarColor(barParams.transparentNavigationBar ? Color.TRANSPARENT : barParams.navigationBarColor);
        if (barParams.statusBarDarkFont) {
            // The light status bar flag gives dark icons; clearing it restores light icons when no
            // dark font was asked for.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // The light navigation bar flag exists from API 26, so older systems keep their icon
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (barParams.navigationBarDarkIcon) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void showStatusBar(Window window) {
        // From API 30 the insets controller shows the status bar; on every level the fullscreen
        // flag is cleared too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.show(android.view.WindowInsets.Type.statusBars());
            }
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static int getStatusBarHeight(Activity activity) {
        return dimen(activity, "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return dimen(activity, "navigation_bar_height");
    }

    private static int dimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension, and the height is then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
