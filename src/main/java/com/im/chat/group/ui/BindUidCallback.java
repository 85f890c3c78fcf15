/*
 * Finishes the anonymous join once the secure key request started by GroupInfoJoinCallback
 * returns. Both an error and a success go on to the owning dialog's onJoinSucceeded with the
 * stored group id and UI; on error, the code is only logged first.
 */
package com.im.chat.group.ui;

import com.zenlenix.utils.LogUtils;
import com.im.chat.signal.Callback2;

class BindUidCallback implements Callback2 {
    final GroupInfoJoinCallback outer;

    BindUidCallback(GroupInfoJoinCallback this$1) {
        this.outer = this$1;
    }

    @Override
    public void onError(int code) {
        LogUtils.error(GroupJoinByLinkDialog.LOG_TAG, "joinAnonymousInternal bindAnonymousUid onError: " + code);
        GroupInfoJoinCallback groupInfoJoinCallback = this.outer;
        groupInfoJoinCallback.owner.onJoinSucceeded(groupInfoJoinCallback.groupId, groupInfoJoinCallback.ui);
    }

    @Override
    public void onSuccess(Object o) {
        GroupInfoJoinCallback groupInfoJoinCallback = this.outer;
        groupInfoJoinCallback.owner.onJoinSucceeded(groupInfoJoinCallback.groupId, groupInfoJoinCallback.ui);
    }
}
