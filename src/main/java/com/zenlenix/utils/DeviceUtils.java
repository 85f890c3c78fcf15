/*
 * Static helpers that report device facts: OS version, model and maker from Build, whether this
 * app's process is in the foreground or owns the top task, whether the screen is on, and whether
 * the device looks like an emulator. Emulator detection tries Build strings, then an all-zero
 * device ID, then the qemu kernel property, and stops at the first match.
 */
package com.zenlenix.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

public class DeviceUtils {
    public static final String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static final String getModel() {
        return Build.MODEL;
    }

    public static final String getDeviceName() {
        // Example result: the manufacturer, one space, then the model.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * 动态加载android.os.SystemProperties类，并调用get方法取得系统属性值，并非所有系统属性都可取到值
     */
    private static final String getSystemProperty(Context context, String key) {
        // SystemProperties is a hidden class, so it is loaded by name and its static get(String)
        // is called reflectively. The class object passed as receiver is ignored for a static
        // method. Any failure, including a missing class or method, returns null.
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = {String.class};
            Method get = SystemProperties.getMethod("get", paramTypes);
            //参数
            Object[] params = {key};
            Object invoke = get.invoke(SystemProperties, params);
            return (String) invoke;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only a running process whose name equals the package name counts, so another process of this
     * app does not make it foreground. A null process list gives false.
     */
    public static final boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (null == procInfos) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
            if (runningAppProcessInfo.processName.equals(packageName)
                    && runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    @SuppressWarnings("deprecation")
    public static final boolean isScreenOn2(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Uses the deprecated isScreenOn, hence the suppression above.
        return powerManager.isScreenOn();
    }

    /**
     * Cheapest check first. The device-ID check needs telephony access, and the property check
     * uses reflection.
     */
    public static final boolean isEmulator(Context context) {
        if (isEmulatorByBuild()) {
            return true;
        }

        if (isEmulatorByImei(context)) {
            return true;
        }

        if (isQemuEmulator(context)) {
            return true;
        }

        return false;
    }

    /**
     * Case-insensitive substring checks. Example: a model "Android SDK built for x86" matches on
     * "sdk".
     */
    private static final boolean isEmulatorByBuild() {
        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model) && model.toLowerCase().contains("sdk")) {
            return true;
        }

        String brand = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(brand) && brand.toLowerCase().contains("unknown")) {
            return true;
        }

        String device = Build.DEVICE;
        if (!TextUtils.isEmpty(device) && device.toLowerCase().contains("generic")) {
            return true;
        }

        return false;
    }

    private static final boolean isQemuEmulator(Context context) {
        String k = "ro.kernel.qemu";
        String v = "1";
        String value = getSystemProperty(context, k);
        // Written as "1".equals so a null property value gives false.
        return v.equals(value);
    }

    private static final boolean isEmulatorByImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == tm) {
            return false;
        }

        String v = "0";
        String value;
        try {
            value = tm.getDeviceId();
        } catch (SecurityException e) {
            return false;
        }
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        // an IMEI made only of zeros marks an emulator
        int len = value.length();
        // Every character must be '0'. Example: "000000000000000" gives true, while "0001" stops
        // at index 3 and gives false.
        for (int i = 0; i < len; i++) {
            if (v.charAt(0) != value.charAt(i)) {
                return false;
            }
        }

        return true;
    }

    //是否app处于栈顶
    public static boolean isAppOnTop(Context context) {
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();

        // Asks only for the single most recent task.
        List<android.app.ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (null != runningTaskInfos && runningTaskInfos.size() > 0) {
            android.app.ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
            if (runningTaskInfo.baseActivity.getPackageName().equals(packageName)) {
                // A task from this app with only its base activity gives false. It needs at least
                // two activities.
                if (runningTaskInfo.numActivities > 1) {
                    return true;
                }
            }
        }

        return false;
    }
}
