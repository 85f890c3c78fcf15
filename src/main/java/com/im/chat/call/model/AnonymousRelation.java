/*
 * Builds, for one group id, a map from each locally signed-in account id to that account's own
 * member uid in the group, filled only for accounts that load the group as anonymous.
 * getRealUserId then reverses the map to find which local account owns a given member uid.
 */
package com.im.chat.call.model;

import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.contact.GroupManager;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnonymousRelation {
    public boolean isAnonymousGroup = false;
    public long groupId = 0L;
    public Map<Long, Long> realAnonymousMap = new HashMap<>();

    public AnonymousRelation(long groupId) {
        this.groupId = groupId;
        if (groupId <= 0) {
            return;
        }
        List<UserInfo> userInfos = UserAccountManager.getInstance().getAccounts();
        if (userInfos == null || userInfos.isEmpty()) {
            return;
        }

        for (UserInfo userInfo : userInfos) {
            IMTeam team = GroupManager.getInstance().getGroupWithOption(userInfo.getUserId(), groupId, true);
            if (team != null && team.isAnonymous()) {
                IMTeamMember realMember = GroupMemberUtils.findSelfMember(userInfo.getUserId(), team);
                realAnonymousMap.put(userInfo.getUserId(), realMember.getUid());
                isAnonymousGroup = true;
            }
        }
    }

    /**
     * Scans the map values linearly and returns the matching account id, or 0 when none matches.
     * For example, with map {10→55}, getRealUserId(55) gives 10 and getRealUserId(10) gives 0.
     */
    public long getRealUserId(long userId) {
        for (Map.Entry<Long, Long> entry : realAnonymousMap.entrySet()) {
            if (userId == entry.getValue()) {
                return entry.getKey();
            }
        }
        return 0;
    }
}
