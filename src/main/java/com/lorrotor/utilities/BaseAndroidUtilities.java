/*
 * Keeps display measurements and main-thread posting as mutable static state for UI code. The
 * static initializer reads density and display size once, and only if the application context
 * already exists. After that, checkDisplaySize must run again, for example on a configuration
 * change, to refresh these values. The dp helpers scale by whatever density was stored last. One
 * main-looper Handler carries every UI-thread post, which is why cancelRunOnUiThread can remove
 * what runOnUiThread posted.
 */
package com.lorrotor.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;

import com.lorrotor.ApplicationLoader;

/**
 * Screen metrics and main-thread helpers shared by the UI code: dp conversion from the display density,
 * the display size, status bar height and system font scale, and posting to the UI thread.
 */
public class BaseAndroidUtilities {
    public static final int PERFORMANCE_CLASS_LOW = 0;
    public static final int PERFORMANCE_CLASS_AVERAGE = 1;
    public static final int PERFORMANCE_CLASS_HIGH = 2;

    /**
     * Starts at 1, so dp(10) returns 10 until a density has been read.
     */
    public static float density = 1;
    public static Point displaySize = new Point();
    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Stays 0 until the platform dimension is found; once non-zero, it is not read again.
     */
    public static int statusBarHeight;
    public static float systemFontScale;
    public static int orientation;
    public static boolean isInMultiwindow;
    public static final RectF rectTmp = new RectF();
    public static final Rect rectTmp2 = new Rect();

    /**
     * Bound to the main looper when the class loads, so a post from any thread runs on the UI
     * thread.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private static int devicePerformanceClass = -1;

    static {
        Context context = ApplicationLoader.applicationContext;
        // Skipped when the context is not set yet; density then stays 1 and displaySize stays 0 by
        // 0 until checkDisplaySize runs.
        if (context != null) {
            density = context.getResources().getDisplayMetrics().density;
            checkDisplaySize(context, null);
        }
    }

    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        // Rounds up: at density 2.625, dp(1) is ceil(2.625) = 3, and dp(-1) is ceil(-2.625) = -2.
        return (int) Math.ceil(density * value);
    }

    public static int dp2(float value) {
        if (value == 0) {
            return 0;
        }
        // Rounds down: at density 2.625, dp2(1) is floor(2.625) = 2, one less than dp(1).
        return (int) Math.floor(density * value);
    }

    public static float dpf2(float value) {
        if (value == 0) {
            return 0;
        }
        return density * value;
    }

    public static float lerp(float a, float b, float f) {
        return a + f * (b - a);
    }

    public static int lerp(int a, int b, float f) {
        // The cast truncates toward zero: lerp(0, 10, 0.25f) computes 2.5 and returns 2.
        return (int) (a + f * (b - a));
    }

    public static void runOnUiThread(Runnable runnable) {
        runOnUiThread(runnable, 0);
    }

    public static void runOnUiThread(Runnable runnable, long delay) {
        if (delay == 0) {
            uiHandler.post(runnable);
        } else {
            uiHandler.postDelayed(runnable, delay);
        }
    }

    public static void cancelRunOnUiThread(Runnable runnable) {
        uiHandler.removeCallbacks(runnable);
    }

    /** Reads density, metrics, display size and font scale from the context (its configuration when none is given). */
    public static void checkDisplaySize(Context context, Configuration newConfiguration) {
        try {
            // A passed configuration supplies font scale and orientation, but density and metrics
            // still come from the context's resources.
            Configuration configuration = newConfiguration != null ? newConfiguration : context.getResources().getConfiguration();
            density = context.getResources().getDisplayMetrics().density;
            systemFontScale = configuration.fontScale;
            orientation = configuration.orientation;
            displayMetrics = context.getResources().getDisplayMetrics();
            displaySize.set(displayMetrics.widthPixels, displayMetrics.heightPixels);
            if (statusBarHeight == 0) {
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static int getNavigationBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /** The system-window bottom inset of the view's root, 0 before it is attached. */
    public static int getViewInset(View view) {
        if (view == null || view.getRootWindowInsets() == null) {
            return 0;
        }
        WindowInsets insets = view.getRootWindowInsets();
        return insets.getSystemWindowInsetBottom();
    }

    public static float getPixelsInCM(float cm, boolean isX) {
        // There are 2.54 cm per inch, so 1 cm at 420 dpi gives 1 / 2.54 * 420 ≈ 165.4 pixels.
        return (cm / 2.54f) * (isX ? displayMetrics.xdpi : displayMetrics.ydpi);
    }

    /** Low, average or high, from the core count and the memory class of the device. */
    public static int getDevicePerformanceClass() {
        if (devicePerformanceClass == -1) {
            int cpuCount = Runtime.getRuntime().availableProcessors();
            int memoryClass = 0;
            Context context = ApplicationLoader.applicationContext;
            if (context != null) {
                // The memory class is in megabytes; without a context it stays 0, which puts the
                // device in the low class.
                memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            }
            // Tested from low upward: 8 cores with 192 MB is high, 8 cores with 128 MB is average,
            // and 8 cores with 96 MB is low.
            if (Build.VERSION.SDK_INT < 21 || cpuCount <= 2 || memoryClass <= 100) {
                devicePerformanceClass = PERFORMANCE_CLASS_LOW;
            } else if (cpuCount < 8 || memoryClass <= 160) {
                devicePerformanceClass = PERFORMANCE_CLASS_AVERAGE;
            } else {
                devicePerformanceClass = PERFORMANCE_CLASS_HIGH;
            }
        }
        return devicePerformanceClass;
    }
}
