/*
 * Process-wide singleton answering two questions about account uid in a group: membership, true
 * only when the group is found, is not deleted and lists the account's own member, and send
 * permission, which is delegated to GroupPermissionManager.
 */
package com.im.chat.group;

import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.GroupMemberUtils;

/**
 * Membership and send checks of this account in a group.
 */
public class GroupManager {
    private static final GroupManager INSTANCE = new GroupManager();

    public static GroupManager getInstance() {
        return INSTANCE;
    }

    public boolean isGroupMember(long uid, int groupId) {
        IMTeam group = com.im.contact.GroupManager.getInstance().getGroupWithOption(uid, groupId, true);
        return group != null && !group.isDeleted() && GroupMemberUtils.findSelfMember(uid, group) != null;
    }

    public boolean canSendMessage(long uid, int groupId) {
        return GroupPermissionManager.getInstance().hasSendMsgPermissionInGroup(uid, groupId);
    }
}
