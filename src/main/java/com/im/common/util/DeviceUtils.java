package com.im.common.util;

import android.content.res.Resources;
import android.os.Build;

import com.lorrotor.utilities.BaseAndroidUtilities;

/**
 * Device traits that change how the UI is drawn: maker quirks, navigation bar, performance class.
 */
public class DeviceUtils {

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Samsung renders fake bold poorly, so real bold is used there.
     */
    public static boolean isFakeBoldDisabled() {
        return isSamsung();
    }

    /**
     * Xiaomi and Huawei reminders need the custom collapsed layout to show their content.
     */
    public static boolean useCustomReminderLayout() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Makers whose notification shade drops action buttons on old Android versions.
     */
    public static boolean limitsNotificationActions() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "vivo".equalsIgnoreCase(Build.MANUFACTURER)
                || "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * True when the system shows a navigation bar (config_showNavigationBar).
     */
    public static boolean shouldShowNavigationBar() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && res.getBoolean(id);
    }

    public static boolean isLowEnd() {
        return BaseAndroidUtilities.getDevicePerformanceClass() == BaseAndroidUtilities.PERFORMANCE_CLASS_LOW;
    }
}
