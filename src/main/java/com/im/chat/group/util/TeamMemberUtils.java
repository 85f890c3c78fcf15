package com.im.chat.group.util;

import com.im.chat.group.model.IMTeam;
import com.im.contact.GroupManager;

/**
 * Member ids of this account inside a group.
 */
public class TeamMemberUtils {

    /**
     * This account's uid in the group (its in-group id in an anonymous group); -1 when the group
     * is unknown.
     */
    public static int getMemberUid(long userId, int teamId) {
        IMTeam team = GroupManager.getInstance().getGroupWithOption(userId, teamId, true);
        return team != null ? GroupMemberUtils.getSelfUid(userId, team) : -1;
    }
}
