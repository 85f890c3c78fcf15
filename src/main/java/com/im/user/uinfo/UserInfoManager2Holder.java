package com.im.user.uinfo;

/**
 * Hands the account facade the process-wide UserInfoManager2.
 */
final class UserInfoManager2Holder {
    static UserInfoManager2 get() {
        return UserInfoManager2.getInstance();
    }
}
