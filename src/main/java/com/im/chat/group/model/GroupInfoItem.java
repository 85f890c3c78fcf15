package com.im.chat.group.model;

/**
 * A group's id, name, anonymity and type, as shown for the group in dialogs and recent lists.
 */
public class GroupInfoItem {
    private final int groupId;
    private final String name;
    private final boolean anonymous;
    private final int groupType;

    public GroupInfoItem(int groupId, String name, boolean anonymous, int groupType) {
        this.groupId = groupId;
        this.name = name;
        this.anonymous = anonymous;
        this.groupType = groupType;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public int getGroupType() {
        return groupType;
    }
}
