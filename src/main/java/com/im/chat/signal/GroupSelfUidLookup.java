package com.im.chat.signal;

import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.contact.GroupManager;

/**
 * Resolves which uid the current user acts as in a group, then passes it on. A non-anonymous group
 * yields the own user id. An anonymous group with a positive self uid goes to ensureSessionKey
 * with that uid and the callback. Otherwise group info is fetched once more through
 * GroupSelfUidRetryLookup. A failed lookup reports code 203.
 */
class GroupSelfUidLookup extends GroupManager.GroupInfoCallback {
    final Callback2 callback;
    final long groupId;
    final SignalManager manager;

    GroupSelfUidLookup(SignalManager signalManager, long groupId, Callback2 callback) {
        this.manager = signalManager;
        this.groupId = groupId;
        this.callback = callback;
    }

    @Override
    public void onGroupInfoGetError(String error) {
        this.callback.onError(203);
    }

    @Override
    public void onGroupInfoGetSuccess(IMTeam team, Object extra) {
        if (!team.isAnonymous()) {
            this.callback.onSuccess(this.manager.userInfo.getUserId());
            return;
        }
        if (team.getSelfUid() > 0L) {
            this.manager.ensureSessionKey(team.getSelfUid(), this.groupId, this.callback);
            return;
        }
        // Self uid not known yet: fetch the group info again
        TeamUtils.getGroupInfoAsync(this.manager.userInfo.getUserId(), (int)this.groupId, new GroupSelfUidRetryLookup(this, true));
    }
}
