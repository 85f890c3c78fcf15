/*
 * Connects a share dialog's actions to InviteSelectCallback. Confirming passes the stored holder,
 * user id list, selected users and result callback to its static invokeShare. onSilence only hands
 * this listener to ContactDialogs.noop. All four values are fixed at construction and are read
 * only on confirm.
 */
package com.im.chat.group.activity;

import com.zenlenix.CallbackUtils;
import com.im.contact.dialog.ContactDialogs;
import com.im.contact.dialog.ShareDialog;

import java.util.List;

public final class GroupInfoOptionListener implements ShareDialog.ShareActionListener {

    public final InviteSelectCallback callbackHolder;

    public final List userIds;

    public final List selectedUsers;

    public final CallbackUtils.Callback2 resultCallback;

    @Override
    public final void onConfirm() {
        InviteSelectCallback.invokeShare(callbackHolder, userIds, selectedUsers, resultCallback);
    }

    @Override
    public void onSilence() {
        ContactDialogs.noop(this);
    }

    public GroupInfoOptionListener(InviteSelectCallback callbackHolder, List userIds, List selectedUsers, CallbackUtils.Callback2 resultCallback) {
        this.callbackHolder = callbackHolder;
        this.userIds = userIds;
        this.selectedUsers = selectedUsers;
        this.resultCallback = resultCallback;
    }
}
