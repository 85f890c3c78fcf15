/*
 * Process-wide registry of group size limits per account, holding one GroupMemberLimit for each
 * owner uid in a ConcurrentHashMap. updateAppConfig creates the entry on first use and refreshes
 * it, the getters read from it, and removeGroupLimit drops it and calls its release.
 */
package com.im.chat.group;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;

import im.AppConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description 群成员上限管理
 */


public class  GroupMaxMemberManager {

    private final String tag = GroupMaxMemberManager.class.getSimpleName();
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile GroupMaxMemberManager instance;
    private Map<Long, GroupMemberLimit> groupLimits = new ConcurrentHashMap<>();


    public static GroupMaxMemberManager getInstance() {
        if (instance == null) {
            synchronized (GroupMaxMemberManager.class) {
                if (instance == null) {
                    instance = new GroupMaxMemberManager();
                }
            }
        }
        return instance;
    }


    public int getEncryptedGroupMaxMember(long ownerUid) {
        GroupMemberLimit inner = groupLimits.get(ownerUid);
        if (inner != null) {
            return inner.getEncryptedGroupLimit();
        }
        // With no entry for the account, for example before updateAppConfig has run, the getter
        // logs an error and returns the same default GroupMemberLimit starts with: 256 here and
        // 100000 in getSuperGroupMaxMember.
        LogUtils.error(tag, "getEncryptedGroupMaxMember: error inner == null, ownerUid:" + ownerUid);
        return 256;
    }


    public int getSuperGroupMaxMember(long ownerUid) {
        GroupMemberLimit inner = groupLimits.get(ownerUid);
        if (inner != null) {
            return inner.getSuperGroupLimit();
        }
        LogUtils.error(tag, "getSuperGroupMaxMember: error inner == null, ownerUid:" + ownerUid);
        return 100000;
    }

    private GroupMaxMemberManager() {
    }

    public void updateAppConfig(long ownerUid, @NonNull AppConfig appConfig) {
        GroupMemberLimit inner = groupLimits.get(ownerUid);
        if (inner == null) {
            inner = new GroupMemberLimit(ownerUid);
            groupLimits.put(ownerUid, inner);
        }
        inner.updateAppConfig(appConfig);
    }

    public void removeGroupLimit(long ownerUid) {
        GroupMemberLimit inner = groupLimits.remove(ownerUid);
        if (inner != null) {
            inner.release();
        }
    }


}
