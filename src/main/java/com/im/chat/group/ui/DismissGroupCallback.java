/*
 * Runs when the user confirms the exit choice: it ignores the chosen position and asks
 * GroupManager to leave the given groups as the fragment's owner. It passes an ExitGroupCallback
 * that reaches the fragment and ids through this object.
 */
package com.im.chat.group.ui;

import com.zenlenix.CallbackUtils;
import com.im.contact.GroupManager;

import java.util.List;

class DismissGroupCallback implements CallbackUtils.Callback2<Integer> {

    final GroupListFragment fragment;
    final List groupIds;

    DismissGroupCallback(GroupListFragment fragment, List groupIds) {
        this.fragment = fragment;
        this.groupIds = groupIds;
    }

    @Override
    public void onCallBack(Integer selectPos) {
        GroupManager.getInstance().leaveGroup(fragment.ownerUid, groupIds, null,
                true, new ExitGroupCallback(this));
    }
}
