/*
 * Receives the result of the anonymous join-by-token request started in
 * GroupJoinByLinkDialog.joinAnonymousInternal. It holds the owning dialog, the wait UI, the
 * reserved key result and the group id. On success it uses them to request the secure key and then
 * hands off to BindUidCallback. Failures dismiss the wait dialog where one exists and report to
 * the user, and a pending approval closes the owning dialog.
 */
package com.im.chat.group.ui;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.signal.AnonymousKeyManager;
import com.im.chat.signal.SignalManager;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.contact.GroupManager;

import im.group.JoinGroupByTokenResp;

class GroupInfoJoinCallback implements GroupManager.JoinGroupCallback {
    final GroupJoinByLinkDialog owner;
    final BaseUI ui;
    final AnonymousKeyManager.ReservedKeyResult result;
    final int groupId;

    GroupInfoJoinCallback(GroupJoinByLinkDialog dialog, BaseUI baseUI, AnonymousKeyManager.ReservedKeyResult result, int groupId) {
        this.owner = dialog;
        this.ui = baseUI;
        this.result = result;
        this.groupId = groupId;
    }

    @Override
    public void onError(int code, String errorMsg) {
        GroupLogUtil.log(GroupJoinByLinkDialog.LOG_TAG, "getGroupInfo onGroupInfoGetError " + errorMsg);
        BaseUI baseUI = this.ui;
        if (baseUI != null) {
            baseUI.dismissWaitDialogAsync();
        }
        // Code 9302 gets a one-button dialog showing the server message; any other code shows it
        // as a short toast.
        if (code == 9302) {
            new CommonDialog.Builder(this.owner.getContext()).setMessageText(errorMsg).setRightButtonAction(R.string.ok, new DismissClickListener(this)).setLeftButtonText(null, null).show();
        } else {
            PopTipUtils.showShortToast(errorMsg);
        }
    }

    @Override
    public void onSuccess(IMTeam imTeam, JoinGroupByTokenResp resp) {
        if (resp != null) {
            // The secure key request needs the user id from self and the identity key from
            // selfIdentity. If any of the three parts is missing, the join can't finish, so it
            // stops with a data error.
            if (!resp.hasSelf() || !resp.hasSelfIdentity() || !resp.getSelfIdentity().hasIpk()) {
                LogUtils.error(GroupJoinByLinkDialog.LOG_TAG, "joinAnonymousInternal onGroupInfoGetSuccess: error !resp.hasSelf() || !resp.hasSelfIdentity() || !resp.getSelfIdentity().hasIpk()");
                BaseUI baseUI = this.ui;
                if (baseUI != null) {
                    baseUI.dismissWaitDialogAsync();
                }
                PopTipUtils.showShortToastRes(R.string.group_data_error);
            } else if (resp.getWaitingForApproval()) {
                BaseUI baseUI2 = this.ui;
                if (baseUI2 != null) {
                    baseUI2.dismissWaitDialogAsync();
                }
                PopTipUtils.showShortToastRes(R.string.group_join_approval_request_tip);
                this.owner.dismiss();
            } else {
                // The wait dialog stays up here; BindUidCallback ends the flow through
                // owner.onJoinSucceeded, which dismisses it.
                SignalManager.getInstance(this.owner.currentUid).requestSecureKeyAsync(this.result, this.groupId, resp.getSelf().getUserId(), resp.getSelfIdentity().getIpk(), new BindUidCallback(this));
            }
        } else {
            LogUtils.error(GroupJoinByLinkDialog.LOG_TAG, "onGroupInfoGetSuccess: resp == null");
            BaseUI baseUI3 = this.ui;
            if (baseUI3 != null) {
                baseUI3.dismissWaitDialogAsync();
            }
            PopTipUtils.showShortToastRes(R.string.group_data_error);
        }
    }
}
