/*
 * Pairs one member's uid and display name with that member's Permissions record and a text summary
 * of the member's restrictions. The summary is built once, in the constructor, by
 * GroupPermissionUtils.describeRestrictions. It uses the member's permissions value, a group-wide
 * permission value and three group flags that the caller supplies.
 */
package com.im.chat.group.model;

import androidx.annotation.NonNull;

import com.im.chat.group.util.GroupPermissionUtils;

import java.io.Serializable;

public class GroupMemberPermissionUI implements Serializable {
    private int uid;
    private String memberName;
    private GroupMemberPerLocal.Permissions memberPermission;
    private String permissionStrs;

    /**
     * memberPermission must not be null, because getPermissions is called on it here.
     * setMemberPermission does not rebuild permissionStrs, so a caller that swaps the record must
     * also call setPermissionStrs. memberName stays null until setMemberName is called.
     */
    public GroupMemberPermissionUI(int uid, @NonNull GroupMemberPerLocal.Permissions memberPermission, int globalPermission,boolean anonymous,boolean partialAnonymous,boolean allIsAdmin) {
        this.uid = uid;
        this.memberPermission = memberPermission;
        permissionStrs = GroupPermissionUtils.describeRestrictions(memberPermission.getPermissions(), globalPermission,anonymous,partialAnonymous,allIsAdmin);
    }

    public String getMemberName() {
        return memberName;
    }

    public GroupMemberPerLocal.Permissions getMemberPermission() {
        return memberPermission;
    }

    public String getPermissionStrs() {
        return permissionStrs;
    }

    public int getUid() {
        return uid;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setMemberPermission(GroupMemberPerLocal.Permissions memberPermission) {
        this.memberPermission = memberPermission;
    }

    public void setPermissionStrs(String permissionStrs) {
        this.permissionStrs = permissionStrs;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
