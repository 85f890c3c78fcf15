/*
 * Holds one account's group size limits, starting at 100000 for super groups and 256 for encrypted
 * groups; only the super group limit follows the app config.
 */
package com.im.chat.group;

import com.zenlenix.utils.LogUtils;

import im.AppConfig;

/**
 * @Description 群成员上限限制
 */
public class GroupMemberLimit {
    private final String tag;

    //超级群限制
    private int superGroupLimit = 100000;

    //加密群限制
    private int encryptedGroupLimit = 256;

    private final long ownerUid;


    protected GroupMemberLimit(long ownerUid) {
        tag = getClass().getSimpleName()+"-"+ownerUid;
        this.ownerUid =  ownerUid;
    }


    protected int getEncryptedGroupLimit() {
        return encryptedGroupLimit;
    }

    protected int getSuperGroupLimit() {
        return superGroupLimit;
    }


    protected void release() {

    }

    protected void updateAppConfig(AppConfig appConfig){
        if(appConfig == null){
            LogUtils.error(tag,"updateAppConfig: error appConfig == null");
            return;
        }
        // 加密群上限保持默认值，只更新超级群上限
        superGroupLimit = appConfig.getSuperGroupLimit() > 0 ? appConfig.getSuperGroupLimit() : 100000;
    }

}
