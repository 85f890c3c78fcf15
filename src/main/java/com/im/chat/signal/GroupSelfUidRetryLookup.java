/*
 * Second group-info fetch for GroupSelfUidLookup, built with the flag passed to the superclass. A
 * null team, a zero self uid or a failed fetch report 203 to the parent's callback. Otherwise
 * ensureSessionKey runs with the found uid.
 */
package com.im.chat.signal;

import com.im.chat.group.model.IMTeam;
import com.im.contact.GroupManager;

class GroupSelfUidRetryLookup extends GroupManager.GroupInfoCallback {
    final GroupSelfUidLookup parent;

    GroupSelfUidRetryLookup(GroupSelfUidLookup lookup, boolean flag) {
        super(flag);
        this.parent = lookup;
    }

    @Override
    public void onGroupInfoGetError(String error) {
        this.parent.callback.onError(203);
    }

    @Override
    public void onGroupInfoGetSuccess(IMTeam team, Object extra) {
        if (team == null || team.getSelfUid() == 0L) {
            this.parent.callback.onError(203);
            return;
        }
        this.parent.manager.ensureSessionKey(team.getSelfUid(), this.parent.groupId, this.parent.callback);
    }
}
