/*
 * Base for per-account controllers: the constructor fetches or builds the shared AccountInstance
 * for the id, and each getter delegates to it, so controllers with the same id see one Depot and
 * one user info.
 */
package com.im.chat.chatwindow.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.user.uinfo.UserInfo;

public abstract class BaseController {
    private final AccountInstance accountInstance;
    public BaseController(int accountId) {
        accountInstance = AccountInstance.ins(accountId);
    }

    public final int getAccountId() {
        return accountInstance.getAccountId();
    }

    public @NonNull
    Depot getDepot() {
        return accountInstance.getDepot();
    }

    /**
     * 获取账号的用户信息
     */
    public final @Nullable
    UserInfo getUserInfo() {
        return accountInstance.getUserInfo();
    }
}
