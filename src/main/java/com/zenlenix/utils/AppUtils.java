/*
 * Static helpers for app-level queries: comparing dotted version strings, reading this package's
 * version name and code, channel metadata, install times and uid from PackageManager, parsing APK
 * archives on disk, and checking foreground state and live activities. getActivities reads the
 * framework's activity records by reflection, following Application to mLoadedApk to
 * mActivityThread to the mActivities map, and isActivityInStack matches a class name against that
 * list. Methods that take no Context go through BaseApplication.getInstance(), so the application
 * instance must exist before they are called. Many methods catch exceptions and return null, 0,
 * false or partly empty results instead of throwing.
 */
package com.zenlenix.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zenlenix.BaseApplication;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AppUtils {
    /**
     * Only this exact character is stripped by removeSpaces; tabs, newlines and other whitespace
     * stay in the string.
     */
    public static final char SPACE = ' ';

    /**
     * 比较两个以小数点分隔的版本号大小，支持多于三段的版本号比较。
     *
     * @param version1,欲比较的版本1
     * @param version2,参照的版本2
     *
     * @return 以小数点分隔的版本号大小之间的差值
     */

    public static int compareVersion(String version1, String version2) {
        // Segments are compared numerically from the left, and the first unequal pair returns
        // their difference, e.g. "1.10" vs "1.9" gives 10 - 9 = 1. Null or empty input on either
        // side returns 0, and any segment that Integer.parseInt rejects also returns 0 at once.
        int result = 0;
        if (TextUtils.isEmpty(version2) || TextUtils.isEmpty(version1)) {
            return result;
        }

        String[] str1_version = version1.split("\\.");
        String[] str2_version = version2.split("\\.");
        if (str1_version == null || str2_version == null) {
            return result;
        }
        int min = Math.min(str1_version.length, str2_version.length);
        int i = 0;
        while (i < min) {
            try {
                int temp1 = Integer.parseInt(str1_version[i]);
                int temp2 = Integer.parseInt(str2_version[i]);
                int diff = temp1 - temp2;
                if (diff != 0) {
                    return diff;
                }
            } catch (Exception e) {
                return 0;
            }
            i++;
        }
        // Reached only when every shared segment is equal: the version with fewer segments yields
        // 1 and the one with more yields -1, e.g. "1.2" vs "1.2.0" returns 1, while equal lengths
        // return 0.
        if (result == 0) {
            if (str1_version.length < str2_version.length) {
                result = 1;
            } else if (str1_version.length > str2_version.length) {
                result = -1;
            }

        }
        return result;
    }

    /**
     * Follows private framework fields by reflection to the activity thread's record map and
     * collects each record's activity field. A null application or any reflection failure returns
     * null, the latter after logging; a value that is not a Map gives an empty list.
     */
    public static List<Activity> getActivities(Application application) {
        if (application == null) {
            return null;
        }
        List<Activity> activities = new ArrayList<>();
        try {
            Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(application);
            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object mActivityThread = mActivityThreadField.get(mLoadedApk);
            Field mActivitiesField = mActivityThread.getClass().getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Object mActivities = mActivitiesField.get(mActivityThread);
            if (mActivities instanceof Map) {
                Map<Object, Object> binderActivityClientRecordMap = (Map<Object, Object>) mActivities;
                for (Map.Entry<Object, Object> objectObjectEntry : binderActivityClientRecordMap.entrySet()) {
                    Object activityClientRecord = objectObjectEntry.getValue();
                    Field activityField = activityClientRecord.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityClientRecord);
                    activities.add(activity);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
        return activities;
    }

    /**
     * 获取当前应用版本
     */
    public static String getVersionName() {
        try {
            // Reads versionName of the running package; any lookup failure is logged and gives
            // null.
            PackageInfo packageInfo = BaseApplication.getInstance().getPackageManager().getPackageInfo(BaseApplication.getInstance().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * 获取渠道、本方法是通过读取AndroidManifest里面的APP_CHANNEL字段获取预设的渠道
     */
    public static String getChannel(Context ctx) {
        // Any exception, including one from a null ctx, is logged and falls through to null. When
        // metadata exists but has no APP_CHANNEL entry, String.valueOf turns the missing value
        // into the text "null" rather than returning null.
        try {
            final PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    return String.valueOf(appInfo.metaData.get("APP_CHANNEL"));
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * 获得应用安装和更新时间
     *
     * @return key 0 应用安装时间, 1 应用更新时间, 2应用包名
     */
    public static String[] getInstallTimes(Context context) {
        if (context == null)
            return null;

        // A null context returns null; otherwise the three slots stay null if the package lookup
        // fails, because the exception is swallowed.
        String[] result = new String[3];
        String format = "yyyy-MM-dd HH:mm:ss SSS";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

            // 返回一个 long 以来自 Unix 新纪元毫秒
            Date date = new Date(pi.firstInstallTime);
            // Formats in the default time zone with millisecond precision; the same Date is reused
            // by resetting its time for the update stamp.
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            String create = dateFormat.format(date);
            // 返回一个 long 以来自 Unix 新纪元毫秒
            date.setTime(pi.lastUpdateTime);
            String update = dateFormat.format(date);
            result[0] = create;
            result[1] = update;
            result[2] = context.getPackageName();

        } catch (Exception e) {
            // nothing
        }

        return result;
    }

    /**
     * 去除传入参数中的空格，返回去除空格后的新字符串 所有空格均去除
     */
    public static String removeSpaces(String str) {
        // Null or empty input yields "", and only the plain space is removed, e.g. " a b " becomes
        // "ab".
        String resultStr = "";
        if (!TextUtils.isEmpty(str)) {
            // 去除所有空格，包括文本中间的空格
            resultStr = str.replace(String.valueOf(SPACE), "");
        }

        return resultStr;
    }

    /**
     * 获取应用程序uid
     */
    public static int getAppUid() {
        // Any Throwable during the lookup leaves the result at 0.
        int uid = 0;
        try {
            uid = BaseApplication.getInstance().getPackageManager().getApplicationInfo(BaseApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA).uid;
        } catch (Throwable e) {
        }
        return uid;
    }

    /**
     * 获取apk 的versionCode
     */
    public static int getApkVersionCode(String arcFilePath) {
        // Parses the archive at the path without installing it; a file PackageManager cannot parse
        // gives null info and so 0, as does any exception.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = BaseApplication.getInstance().getPackageManager().getPackageArchiveInfo(arcFilePath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {
        }

        return versionCode;
    }

    /**
     * 获取apk 的versionName
     */
    public static String getApkVersionName(String arcFilePath) {
        // Same archive parse as getApkVersionCode, returning null instead of 0 when it fails.
        String versionName = null;
        try {
            PackageInfo packageInfo = BaseApplication.getInstance().getPackageManager().getPackageArchiveInfo(arcFilePath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            }
        } catch (Exception e) {
        }

        return versionName;
    }
    
    /**
     * 判断apk文件是否有效
     */
    public static boolean isValidApkFile(Context context,String archiveFilePath){
    	// Valid here means PackageManager could parse the archive; an empty path, a parse failure
    	// or any exception, including one from a null context, return false. The path is logged at
    	// error level before parsing.
    	if(TextUtils.isEmpty(archiveFilePath)) return false;
    	try {
			PackageManager pm = context.getPackageManager();
			LogUtils.error("archiveFilePath",archiveFilePath);
			PackageInfo pinfo = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
			if (pinfo != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
    }

    /**
     * Version code of the running package through BaseApplication, using the int versionCode
     * field; failures are logged and give 0.
     */
    public static int getVersionCode(){
        try {
            PackageManager packageManager = BaseApplication.getInstance().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(BaseApplication.getInstance().getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            LogUtils.logException(e);
            return 0;
        }
    }

    /**
     * 判断指定activity是否在任务栈存在
     */
    public static boolean isActivityInStack(Application application, String activityCls) {
        // Compares fully qualified class names, e.g. "com.example.MainActivity", against every
        // activity getActivities finds; if that returns null the answer is false.
        if (TextUtils.isEmpty(activityCls) || application == null) {
            return false;
        }
        boolean isActivityInStack = false;

        List<Activity> activities = getActivities(application);
        if(activities!=null){
            for (Activity activity : activities) {
                if (activity.getClass().getName().equals(activityCls)) {
                    isActivityInStack = true;
                    break;
                }
            }
        }
        return isActivityInStack;
    }

    /**
     * 判断app进程是否在前台可见
     */
    public static boolean isAppInForeground(Context context) {
        if (context == null) {
            return false;
        }

        // Only the process whose name equals the package name counts, and only at
        // IMPORTANCE_FOREGROUND, so other named processes of the app are not considered.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        String packageName = context.getPackageName();

        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Covers U+4E00 to U+9FA5 within the CJK Unified Ideographs block; CJK punctuation and
     * characters outside that span return false.
     */
    private static boolean isChineseChar(char c) {
        return (c >= 0x4E00 && c <= 0x9FA5);
    }

    /**
     * Returns true on the first char inside that range and false for null or empty strings; it
     * scans UTF-16 chars one by one, so supplementary characters never match.
     */
    public static boolean containsChinese(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        for (char c : s.toCharArray()) {
            if (isChineseChar(c)) {
                return true;
            }
        }
        return false;
    }

}
