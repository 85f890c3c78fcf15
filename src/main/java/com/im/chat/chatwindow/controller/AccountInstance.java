/*
 * Keeps one AccountInstance per account id in a static map: ins returns the cached one or builds
 * it, reading the account's user info once. recycle releases the account's Depot, which getDepot
 * builds if absent, and then drops the map entry so the next ins call builds a fresh instance.
 */
package com.im.chat.chatwindow.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;

import java.util.HashMap;

/**
 * 按账号 id 缓存的账号实例
 */
public class AccountInstance {
    private final int accountId;
    private final UserInfo userInfo;

    public AccountInstance(int accountId) {
        this.accountId = accountId;
        // getUserInfo returns this value, possibly null, until the instance is rebuilt.
        this.userInfo = UserAccountManager2.getInstance().getUserInfoById(accountId);
    }

    //<editor-fold desc="静态功能">
    private static final HashMap<Integer, AccountInstance> mInstance = new HashMap<>();

    /**
     * As a static synchronized method it already holds the AccountInstance.class lock, so the
     * lookup and insert cannot interleave with recycle's removal.
     */
    public synchronized static @NonNull AccountInstance ins(int accountId) {
        AccountInstance a = mInstance.get(accountId);
        if (a == null) {
            synchronized (AccountInstance.class) {
                a = mInstance.get(accountId);
                if (a == null) {
                    a = new AccountInstance(accountId);
                    mInstance.put(accountId, a);
                }
            }
        }
        return a;
    }

    public static void recycle(int accountId) {
        ins(accountId).recycle();
    }
    //</editor-fold>

    //<editor-fold desc="主功能">
    public int getAccountId() {
        return accountId;
    }

    public @NonNull
    Depot getDepot() {
        return Depot.getInstance(getAccountId());
    }

    public @Nullable
    UserInfo getUserInfo() {
        return userInfo;
    }
    //</editor-fold>

    //<editor-fold desc="基础系统">
    public void recycle() {
        getDepot().recycle();
        synchronized (AccountInstance.class) {
            mInstance.remove(getAccountId());
        }
    }
    //</editor-fold>
}
