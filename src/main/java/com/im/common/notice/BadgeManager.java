/*
 * Keeps the app icon's badge number in step with three counts: unread messages, missed calls and
 * other items. The counts live in one shared instance. Each public setter stores its count only
 * when isBadgeSupported accepts the device, then calls refreshBadge. refreshBadge sums the counts,
 * forces the total to zero when it is negative or no user is logged in, and stops if that total
 * was the last one shown. A changed total goes to showShortcutNum, which picks a launcher
 * content-provider call or one of two broadcast intents by device brand. A separate public method
 * sets a message count on a given Notification by reflection.
 */
package com.im.common.notice;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.common.notice.util.DeviceBrandUtils;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;

import java.lang.reflect.Method;

public class BadgeManager {
    private static final String TAG = "a0";
    /**
     * Created lazily in getInstance. It is volatile so that the double-checked locking there never
     * hands another thread a half-built object.
     */
    private static volatile BadgeManager instance; //单例模式
    /**
     * The launcher activity's fully qualified name is sent with every badge update so the launcher
     * can match the icon.
     */
    private static final String mainActivityName = MainActivity.class.getName();
    private int unreadCount;
    private int missedCallCount;
    private int otherCount;
    /**
     * Holds the total last pushed to the launcher. It starts at 0, so a first total of 0 sends
     * nothing.
     */
    private int shownCount;

    private BadgeManager() {
    }

    public static BadgeManager getInstance() {
        if (instance == null) {
            synchronized (BadgeManager.class) {
                if (instance == null) {
                    instance = new BadgeManager();
                }
            }
        }
        return instance;
    }

    private void showHuaweiBadge(Context context, int badgeCount) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", context.getPackageName());
            bundle.putString("class", mainActivityName);
            bundle.putInt("badgenumber", badgeCount);
            // The count travels in a Bundle through ContentResolver.call. Any failure, such as the
            // provider being absent, is caught and only logged.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Example: unread 3, missed 2 and other 1 give 6. If shownCount is already 6 the launcher is
     * not touched; otherwise shownCount becomes 6 and 6 is sent. A sum that overflows int into a
     * negative value is shown as 0.
     */
    private void refreshBadge() {
        int total = this.missedCallCount + this.unreadCount + this.otherCount;
        if (total < 0 || !CurrentUser.isLoggedIn()) {
            total=0;
        }
        if(shownCount == total){
            return;
        }
        shownCount = total;
        showShortcutNum(total);
    }

    private void showDefaultBadge(Context context, int badgeCount) {
    }

    private void showBroadcastBadge(Context context, int badgeCount) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", badgeCount);//显示的数字
        intent.putExtra("badge_count_package_name", context.getPackageName());//当前应用的包名
        intent.putExtra("badge_count_class_name", mainActivityName);//当前应用的入口Activity路径
        context.sendBroadcast(intent);
    }

    /**
     * These three brand checks are the same as in isBadgeSupported, so counts are stored only
     * where one of these branches will send them.
     */
    private void showShortcutNum(int badgeCount) {
        LogUtils.debug(TAG, "showShortCutNum :" + badgeCount);
        if (DeviceBrandUtils.isHuawei()) {
            showHuaweiBadge(ApplicationUtil.getContext(), badgeCount);
        } else if (DeviceBrandUtils.isVivo()) {
            showVivoBadge(ApplicationUtil.getContext(), badgeCount);
        } else if (DeviceBrandUtils.isSamsung()) {
            showBroadcastBadge(ApplicationUtil.getContext(), badgeCount);
        }
    }

    private boolean isBadgeSupported() {
        if (DeviceBrandUtils.isHuawei()) {
            return true;
        } else if (DeviceBrandUtils.isVivo()) {
            return true;
        } else {
            return DeviceBrandUtils.isSamsung();
        }
    }

    private void showVivoBadge(Context context, int badgeCount) {
        try {
            Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("className", mainActivityName);
            intent.putExtra("notificationNum", badgeCount);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.logException(e);
            LogUtils.error(TAG, "vivoShowShortCutNum error " + e.getMessage());
        }
    }

    /**
     * Clears all three counts without the support check. refreshBadge then sends 0 only if a
     * non-zero total had been shown.
     */
    public void reset() {
        this.missedCallCount = 0;
        this.unreadCount = 0;
        this.otherCount = 0;
        refreshBadge();
    }

    /**
     * On an unsupported device the count is discarded and refreshBadge is not called.
     */
    public void setUnreadCount(int count) {
        if (!isBadgeSupported()) {
            return;
        }
        this.unreadCount = count;
        refreshBadge();
    }

    public void setMissedCallCount(int missedCallCount) {
        if (!isBadgeSupported()) {
            return;
        }
        this.missedCallCount = missedCallCount;
        refreshBadge();
    }

    public void setOtherCount(int otherCount) {
        if (!isBadgeSupported()) {
            return;
        }
        this.otherCount = otherCount;
        refreshBadge();
    }

    /**
     * Reads the notification's extraNotification field and calls its setMessageCount(int) by
     * reflection. Where that field or method does not exist, the exception is caught and logged. A
     * null notification is ignored, and the stored badge counts are not touched.
     */
    public void showXiaomiBadge(Notification notification, int messageCount) {
        try {
            if (notification != null) {
                Object miuiNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
                Method method = miuiNotification.getClass().getDeclaredMethod("setMessageCount", Integer.TYPE);
                method.invoke(miuiNotification, messageCount);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            LogUtils.error(TAG, "xiaomiShowShortCutNum error "+e.getMessage());
        }
    }
}
