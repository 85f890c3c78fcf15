/*
 * Static shortcuts for the signed-in user. Each getter asks UserAccountManager2 on every call
 * instead of storing anything here, and getAppContext hands out the application context.
 */
package com.im.main;

import android.content.Context;

import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.ApplicationLoader;

/**
 * 当前用户模型
 */
public class CurrentUser {

    public static String getUserNick() {
        return UserAccountManager2.getInstance().getUserAccount2();
    }

    public static Context getAppContext() {
        return ApplicationLoader.getContext();
    }

    public static String getUserAccount() {
        return UserAccountManager2.getInstance().getCountryCode2();
    }

    public static long getUserSid() {
        return UserAccountManager2.getInstance().getDevice2();
    }

    public static String getUserEmail() {
        return UserAccountManager2.getInstance().getAppId2();
    }

    public static long getUserOrgId() {
        return UserAccountManager2.getInstance().getIv2();
    }

    public static String getUserAddress() {
        return UserAccountManager2.getInstance().getNick2();
    }

    public static long getUserDeviceId() {
        return UserAccountManager2.getInstance().getSv2();
    }

    public static long getUserId() {
        return UserAccountManager2.getInstance().getUserId4();
    }

    /**
     * Decimal text of getUserId(); for example, 42 becomes "42".
     */
    public static String getUserIdStr() {
        return String.valueOf(getUserId());
    }

    /**
     * True when the manager reports an online session for the given id.
     */
    public static boolean isUserAccessible(long id) {
        return UserAccountManager2.getInstance().isSessionOnlineById(id);
    }

    public static boolean isLoggedIn() {
        return UserAccountManager2.getInstance().isLoggedIn();
    }
}
