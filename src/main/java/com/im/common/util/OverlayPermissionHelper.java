/*
 * Answers whether the app may draw over other apps and builds the Intent that opens the matching
 * settings screen, choosing a strategy by ROM and API level. canDrawOverlays tries the MIUI AppOps
 * check, then the vivo provider query, then Settings.canDrawOverlays, in that order, so MIUI and
 * vivo devices never reach the platform call there. hasFloatViewPermission is a separate check
 * that branches only on API level. The other helpers get an Activity from a Context, test whether
 * it is finishing or destroyed, detect Meizu on API 23 and move the app's task to the front.
 */
package com.im.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.im.chat.chatwindow.helper.input.audiorecord.RomUtils;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/**
 * 功能说明：悬浮窗权限检测与跳转。
 * <p>
 * 兼容魅族 / vivo 等定制 ROM 的权限差异，使用反射判断 AppOps
 * 并提供对应平台的设置跳转 Intent。
 */
public class OverlayPermissionHelper {
    /**
     * 日志标签。
     */
    private static final String TAG = "b";

    /**
     * 判断当前应用是否拥有悬浮窗权限。
     * <p>
     * 针对不同 ROM 厂商采用不同策略：
     * <ul>
     *   <li>小米 Miui：通过 AppOps 反射判断</li>
     *   <li>vivo：通过 Content Provider 查询后台弹窗权限</li>
     *   <li>标准 Android 23+：使用 Settings.canDrawOverlays</li>
     *   <li>低版本 Android：默认返回 true</li>
     * </ul>
     *
     * @param context 上下文
     * @return true 表示已授权
     */
    public static boolean canDrawOverlays(Context context) {
        if (RomUtils.isMiui()) {
            return hasOverlayAppOp(context);
        } else if (RomUtils.isVivo()) {
            return hasVivoBackgroundPermission(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * 通过 AppOps 反射检查 op 10021 是否被允许。
     *
     * @param context 上下文
     * @return true 表示开启
     */
    public static boolean hasOverlayAppOp(Context context) {
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow is found by reflection with an int op code, and any lookup, invoke or
            // cast failure falls through to false.
            Method method = appOpsManager.getClass().getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Integer result = (Integer) method.invoke(appOpsManager, 10021, android.os.Process.myUid(), context.getPackageName());
            // Only MODE_ALLOWED counts. A null result or any other mode, such as MODE_IGNORED or
            // MODE_ERRORED, gives false.
            return result != null && result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * 通过 ContentProvider 查询 vivo ROM 是否开启了后台弹窗权限。
     *
     * @param context 上下文
     * @return true 表示开启
     */
    public static boolean hasVivoBackgroundPermission(Context context) {
        try {
            Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
            Cursor cursor = context.getContentResolver().query(uri, null, "pkgname = ?", new String[]{context.getPackageName()}, null);
            // The state defaults to 1, so a null cursor or an empty result counts as not granted.
            // Only a stored currentstate of 0 returns true.
            int currentState = 1;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    currentState = cursor.getInt(cursor.getColumnIndex("currentstate"));
                }
                cursor.close();
            }
            return currentState == 0;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * 判断是否有悬浮窗权限（另一种实现方式）。
     * <p>
     * Android 23+ 使用 Settings.canDrawOverlays，低版本使用 AppOps 反射。
     *
     * @param context 上下文
     * @return true 表示已授权
     */
    public static boolean hasFloatViewPermission(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // Below API 23, checkOp is found as a declared method of AppOpsManager and called
                // with the uid from Binder.getCallingUid. Any failure is logged and treated as not
                // granted.
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int result = (Integer) method.invoke(appOps, 24, Binder.getCallingUid(), context.getPackageName());
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                LogUtils.error(TAG, "checkFloatViewPermission: exception " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * 从 Context 中提取关联的 Activity。
     * <p>
     * 支持 Activity 和 ContextThemeWrapper 两种类型。
     *
     * @param context 上下文
     * @return Activity 实例，找不到返回 null
     */
    public static Activity getActivity(Context context) {
        // An Activity is returned as it is. A ContextThemeWrapper is unwrapped through
        // getBaseContext until an Activity appears.
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextThemeWrapper) {
            while (true) {
                context = ((ContextWrapper) context).getBaseContext();
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                // The walk stops with null at the first context in the chain that is not a
                // wrapper, or whose next base has no application context.
                if (!(context instanceof ContextWrapper)) {
                    return null;
                }
                if (((ContextWrapper) context).getBaseContext().getApplicationContext() == null) {
                    return null;
                }
            }
        }
        // Any other context type, such as an application context, gives null without any
        // unwrapping.
        return null;
    }

    /**
     * 判断 Activity 是否已销毁或正在销毁。
     *
     * @param activity 目标 Activity
     * @return true 表示已销毁
     */
    public static boolean isActivityFinishedOrDestroyed(Activity activity) {
        if (activity == null) {
            return true;
        }
        // An Activity that is only finishing already counts as dead, before onDestroy has run.
        return activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * 判断 Context 关联的 Activity 是否已销毁。
     *
     * @param context 上下文
     * @return true 表示已销毁或非 Activity
     */
    public static boolean isContextActivityDead(Context context) {
        if (context instanceof Activity) {
            return isActivityFinishedOrDestroyed((Activity) context);
        }
        // Non-Activity contexts, including null and wrappers around an Activity, count as dead
        // because they are not unwrapped here.
        return true;
    }

    /**
     * 判断是否为魅族 Android 6.0 设备。
     *
     * @return true 表示是魅族 Android 6.0
     */
    public static boolean isMeizuMarshmallow() {
        // Only API level 23 exactly qualifies, so Meizu on any other level returns false.
        return Build.MANUFACTURER.equalsIgnoreCase("meizu") && Build.VERSION.SDK_INT == 23;
    }

    /**
     * 将当前应用在最近任务列表中切换到前台。
     *
     * @param context 上下文
     */
    public static void bringAppToFront(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Up to 100 tasks are scanned, and the first one whose top activity belongs to this
        // package is moved. With no match, the task order is left as it is.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(100);
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        for (ActivityManager.RunningTaskInfo taskInfo : tasks) {
            if (taskInfo != null && taskInfo.topActivity != null
                    && TextUtils.equals(taskInfo.topActivity.getPackageName(), context.getPackageName())) {
                activityManager.moveTaskToFront(taskInfo.id, 0);
                return;
            }
        }
    }

    /**
     * 根据 ROM 厂商获取悬浮窗权限设置页面的 Intent。
     *
     * @param context 上下文
     * @return 跳转 Intent，无法获取时返回 null
     */
    public static Intent getOverlayPermissionIntent(@NonNull Context context) {
        // The branch order matters. For example Meizu on API 23 skips this branch and gets the
        // Meizu security screen, another brand on API 24 gets the standard overlay page, and any
        // device below 23 ends in the last branch. Only the Meizu intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isMeizuMarshmallow()) {
            return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        } else if (isMeizuMarshmallow()) {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
            intent.putExtra("packageName", context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } else {
            // This branch only logs when the brand is empty and builds no intent, so the method
            // returns null.
            String brand = Build.BRAND;
            if (TextUtils.isEmpty(brand)) {
                LogUtils.error(TAG, "obtainFloatWindowPermissionIntent: error TextUtils.isEmpty(brand)");
            }
        }
        return null;
    }

}
