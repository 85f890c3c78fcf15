/*
 * Holds the permission records of one group's members in a ConcurrentHashMap with Integer keys and
 * Permissions values, together with the group id. Each Permissions record carries a group id, a
 * uid, a permissions int that starts at -1, an until timestamp, a deleted flag and an update time.
 * Callers read and change records through the map that getPermissionMap returns.
 */
package com.im.chat.group.model;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupMemberPerLocal {
    private int groupId;
    /**
     * The default map lets threads read and write entries without extra locking, but
     * setPermissionMap accepts any Map, and a plain map would lose that guarantee.
     */
    private Map<Integer, Permissions> permissionMap = new ConcurrentHashMap<>();

    public GroupMemberPerLocal(int groupId) {
        this.groupId = groupId;
    }

    /**
     * This nested class is static and Serializable, so a record can be serialized on its own even
     * though the outer class does not implement Serializable.
     */
    public static class Permissions implements Serializable{
        private int groupId;
        private int uid;
        /**
         * This stays at -1 until setPermissions is called.
         */
        private int permissions = -1;
        private long until;
        private boolean isDeleted;
        private long updateTime;//更新时间

        public int getGroupId() {
            return groupId;
        }

        public int getPermissions() {
            return permissions;
        }

        public int getUid() {
            return uid;
        }

        public long getUntil() {
            return until;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public boolean isDeleted() {
            return isDeleted;
        }

        public void setDeleted(boolean deleted) {
            isDeleted = deleted;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public void setPermissions(int permissions) {
            this.permissions = permissions;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setUntil(long until) {
            this.until = until;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }
    }

    /**
     * The getter and setter with the 2 suffix read and write the same groupId field that the
     * constructor sets.
     */
    public int getGroupId2() {
        return groupId;
    }

    public Map<Integer, Permissions> getPermissionMap() {
        return permissionMap;
    }

    public void setGroupId2(int groupId) {
        this.groupId = groupId;
    }

    public void setPermissionMap(Map<Integer, Permissions> permissionMap) {
        this.permissionMap = permissionMap;
    }
}
