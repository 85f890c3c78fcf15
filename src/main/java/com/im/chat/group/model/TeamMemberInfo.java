package com.im.chat.group.model;

/**
 * A member's role in one group, as posted when an admin is set or removed.
 */
public class TeamMemberInfo {
    private final int groupId;
    private final int uid;
    private final int memberType;

    public TeamMemberInfo(int groupId, int uid, int memberType) {
        this.groupId = groupId;
        this.uid = uid;
        this.memberType = memberType;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getUid() {
        return uid;
    }

    public int getMemberType() {
        return memberType;
    }
}
