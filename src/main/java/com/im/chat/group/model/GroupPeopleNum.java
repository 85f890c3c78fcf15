/*
 * Carries a group's total and online member counts, keyed by both a dialog id string and a numeric
 * group id, as a GroupPeopleNumBean. All four fields are plain mutable values with no checks.
 */
package com.im.chat.group.model;

public class GroupPeopleNum implements GroupPeopleNumBean {

    private int totalNum;
    private int onlineNum;
    private String dialogId;
    private int groupId;

    public String getDialogId() {
        return dialogId;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getOnlineNum() {
        return onlineNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setOnlineNum(int onlineNum) {
        this.onlineNum = onlineNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    /**
     * The output is labelled with the interface name GroupPeopleNumBean rather than the class
     * name, and a null dialogId prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "GroupPeopleNumBean{" +
                "totalNum=" + totalNum +
                ", onlineNum=" + onlineNum +
                ", dialogId='" + dialogId + '\'' +
                ", groupId=" + groupId +
                '}';
    }
}
