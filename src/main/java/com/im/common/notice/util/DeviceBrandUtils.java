/*
 * Reports the device maker by comparing Build.MANUFACTURER case-insensitively with fixed names,
 * and detects MIUI separately through a system property read by StatusBarUtil.
 */
package com.im.common.notice.util;

import android.os.Build;
import android.text.TextUtils;

import com.zenlenix.utils.StatusBarUtil;

public class DeviceBrandUtils {

    public static boolean isHuawei() {
        return Build.MANUFACTURER.equalsIgnoreCase("huawei");
    }

    public static boolean isXiaomi() {
        return Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
    }

    /**
     * MIUI is detected from the property being non-null and non-empty, independent of the
     * manufacturer test in isXiaomi.
     */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(getMiuiVersionFileName());
    }

    public static String getMiuiVersionFileName() {
        String value = StatusBarUtil.getSystemProperty("ro.miui.ui.version.fileName");
        return value;
    }

    public static boolean isVivo() {
        return Build.MANUFACTURER.equalsIgnoreCase("vivo");
    }

    public static boolean isSamsung(){
        return Build.MANUFACTURER.equalsIgnoreCase("samsung");
    }
}
