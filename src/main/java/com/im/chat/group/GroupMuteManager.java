package com.im.chat.group;

/**
 * Whether this account alone is muted in a group: the group lets members send, but not it.
 */
public final class GroupMuteManager {
    private static final GroupMuteManager INSTANCE = new GroupMuteManager();

    private GroupMuteManager() {
    }

    public static GroupMuteManager getInstance() {
        return INSTANCE;
    }

    public boolean isMuted(long userId, int groupId) {
        GroupPermissionManager permissions = GroupPermissionManager.getInstance();
        return permissions.hasSendMsgPermissionInGroupGlobal(userId, groupId)
                && !permissions.hasSendMsgPermissionInGroup(userId, groupId);
    }
}
