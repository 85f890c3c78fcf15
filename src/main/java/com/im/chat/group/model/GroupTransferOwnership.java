/*
 * Records a change of group ownership from one user id to another within one group. The
 * constructor takes all three ids, and the setters allow each to be replaced later.
 */
package com.im.chat.group.model;

public class GroupTransferOwnership {

    private int groupId;
    private int oldUid;
    private int newUid;

    public GroupTransferOwnership(int groupId, int oldUid, int newUid) {
        this.groupId = groupId;
        this.oldUid = oldUid;
        this.newUid = newUid;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getNewUid() {
        return newUid;
    }

    public int getOldUid() {
        return oldUid;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setNewUid(int newUid) {
        this.newUid = newUid;
    }

    public void setOldUid(int oldUid) {
        this.oldUid = oldUid;
    }

    /**
     * The label reads GroupTransferOwnerShipData and the group id key is the lowercase groupid.
     */
    @Override
    public String toString() {
        return "GroupTransferOwnerShipData{" +
                "groupid=" + groupId +
                ", oldUid=" + oldUid +
                ", newUid=" + newUid +
                '}';
    }
}
