/*
 * Holds one entry of a group's recent-action history: the raw GroupAction from a
 * ListRecentActionsV2Resp response, an optional member-permission or pending-member sub-action,
 * and resolved text such as operator name, title, remark and reason. It is a plain mutable holder.
 * Callers fill it through setters and read it through getters, and nothing links or validates the
 * fields.
 */
package com.im.chat.group.model;

import im.group.ListRecentActionsV2Resp;

import java.util.Map;

public class GroupActionInfo {

    /**
     * The raw action record this entry describes; stays null until setGroupAction is called.
     */
    private ListRecentActionsV2Resp.GroupAction groupAction;
    /**
     * Permission-update payload, null unless one is set.
     */
    private ListRecentActionsV2Resp.UpdateMemberPermission memberPermission;
    private String operatorName;
    private String nickname;
    /**
     * Primitive long, so an unset operator id reads as 0 rather than null.
     */
    private long operatorId;


    private int count;
    /**
     * remark and reason start as empty strings, so their getters return "" until a setter assigns
     * another value, which may be null.
     */
    private String remark = "";
    private String reason = "";
    /**
     * Unlike remark and reason, title has no default and stays null until set.
     */
    private String title;
    private int actionType;
    /**
     * Both flags default to false until their setters are called.
     */
    private boolean permissionUpdated;
    private boolean success;
    /**
     * Kept by reference: setMemberNames stores the caller's map and getMemberNames returns that
     * same instance, so a change on either side is seen by both.
     */
    private Map<Integer, String> memberNames;
    private ListRecentActionsV2Resp.HandlePendingMembers.Action pendingAction;

    public void setOperatorId(long operatorId) {
        this.operatorId = operatorId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getCount() {
        return count;
    }


    public String getRemark() {
        return remark;
    }


    public String getTitle() {
        return title;
    }

    public ListRecentActionsV2Resp.GroupAction getGroupAction() {
        return groupAction;
    }

    public ListRecentActionsV2Resp.UpdateMemberPermission getMemberPermission() {
        return memberPermission;
    }

    public String getReason() {
        return reason;
    }

    public int getActionType() {
        return actionType;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public ListRecentActionsV2Resp.HandlePendingMembers.Action getPendingAction() {
        return pendingAction;
    }

    public Map<Integer, String> getMemberNames() {
        return memberNames;
    }

    public long getOperatorId() {
        return operatorId;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isPermissionUpdated() {
        return permissionUpdated;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGroupAction(ListRecentActionsV2Resp.GroupAction groupAction) {
        this.groupAction = groupAction;
    }

    public void setMemberPermission(ListRecentActionsV2Resp.UpdateMemberPermission memberPermission) {
        this.memberPermission = memberPermission;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setPendingAction(ListRecentActionsV2Resp.HandlePendingMembers.Action pendingAction) {
        this.pendingAction = pendingAction;
    }

    public void setPermissionUpdated(boolean permissionUpdated) {
        this.permissionUpdated = permissionUpdated;
    }

    public void setMemberNames(Map<Integer, String> memberNames) {
        this.memberNames = memberNames;
    }
}
