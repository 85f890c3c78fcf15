/*
 * Helpers that change how an Activity's or Window's system bars look: status and navigation bar
 * colours, display cutout mode, fitsSystemWindows on the content root, and full-screen layout
 * flags. makeWindowStatusBarTransparent lets content draw behind a transparent status bar, and
 * setLightStatusBar applies the same layout flags with or without the light-status-bar flag.
 */
package com.zenlenix.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;

public class StatusBarUtils {

    /**
     * 适配使用刘海屏
     */
    public static void enableCutoutMode(Activity as) {
        try {
            // The cutout mode field is set by reflection, so there is no compile-time dependency
            // on it; a missing field or any other failure is swallowed and the window is left
            // unchanged.
            WindowManager.LayoutParams lp = as.getWindow().getAttributes();
            Class attrCls = WindowManager.LayoutParams.class;
            Field layoutInDisplayCutoutMode = attrCls.getField("layoutInDisplayCutoutMode");
            layoutInDisplayCutoutMode = attrCls.getField("layoutInDisplayCutoutMode");
            layoutInDisplayCutoutMode.setAccessible(true);
            int taskCutoutModeDefault = 1;
            layoutInDisplayCutoutMode.setInt(lp, taskCutoutModeDefault);
            as.getWindow().setAttributes(lp);
        } catch (Exception ex) {
        }
    }

    public static void setNavigationBarColor2(Activity as, int colorResId) {
        Window window = as.getWindow();
        // The argument is passed straight through as a colour value, so callers must resolve a
        // resource id to a colour int first.
        window.setNavigationBarColor(colorResId);
    }

    public static void setFitsSystemWindows(Activity as, boolean isFitsSystemWindows) {
        ViewGroup content = (ViewGroup) as.findViewById(android.R.id.content);
        if (null == content) {
            return;
        }
        if (content.getChildCount() <= 0) {
            return;
        }
        // Only the first child of android.R.id.content, the activity's own root view, gets the
        // flag; nothing happens when content has no children.
        ViewGroup parent = (ViewGroup) content.getChildAt(0);
        if (parent == null) {
            return;
        }
        parent.setFitsSystemWindows(isFitsSystemWindows);
    }

    public static void setStatusBarColor2(Activity as, int colorResId) {
        // As with the navigation bar, the argument is used directly as a colour int, not looked up
        // as a resource.
        Window window = as.getWindow();
        window.setStatusBarColor(colorResId);
    }

    public static void setWindowStatusBarColor(Window window, int colorResId) {
        window.setStatusBarColor(colorResId);
    }

    public static void makeActivityStatusBarTransparent(Activity as) {
        makeWindowStatusBarTransparent(as.getWindow());
    }

    public static void makeWindowStatusBarTransparent(Window window) {
        View decorView = window.getDecorView();
        // setSystemUiVisibility replaces the whole flag set, so any earlier flags such as light
        // status bar are cleared here.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        setWindowStatusBarColor(window, Color.TRANSPARENT);
    }

    /**
     * 状态栏是否需要亮色，亮色模式状态栏字体会申诉黑色
     */
    public static void setLightStatusBar(boolean lightStatusBar,@NonNull Window window) {
        final View decorView = window.getDecorView();
            if (lightStatusBar) {
                // Each branch writes the full flag set, so calling this also applies the
                // full-screen layout flags, and the false branch clears the light flag along with
                // any other flags.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
    }

}
