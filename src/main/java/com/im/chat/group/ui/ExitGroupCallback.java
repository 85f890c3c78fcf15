/*
 * Handles the result of leaving groups started by DismissGroupCallback, and reaches the fragment
 * and group ids through that callback. On success it shows a toast, removes the groups from the
 * fragment's lists and tells the listener. On error it logs, shows an error toast and also tells
 * the listener. Neither path touches the UI once the host activity is finished or destroyed.
 */
package com.im.chat.group.ui;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.common.util.OverlayPermissionHelper;
import com.im.contact.GroupManager;

import java.util.List;

class ExitGroupCallback implements GroupManager.LeaveGroupCallback {
    final DismissGroupCallback dismissCallback;

    ExitGroupCallback(DismissGroupCallback callback) {
        this.dismissCallback = callback;
    }

    @Override
    public void onSuccess(List<Integer> teamIds, Object param) {
        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(dismissCallback.fragment.getActivity())) {
            return;
        }

        PopTipUtils.showShortToastRes(R.string.quit_group_success);
        dismissCallback.fragment.removeTeams(dismissCallback.groupIds);
        if (dismissCallback.fragment.listener != null) {
            // 群聊列表变化
            dismissCallback.fragment.listener.onGroupsChanged();
        }
    }

    @Override
    public void onError(String errorMsg) {
        // The error is logged before the activity check, so it is recorded even when the screen is
        // already gone.
        LogUtils.error(dismissCallback.fragment.tag, "doDismissOrExitInner " + "delete and exit error " + errorMsg);
        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(dismissCallback.fragment.getActivity())) {
            return;
        }

        PopTipUtils.showShortToastRes(R.string.group_data_error);
        if (dismissCallback.fragment.listener != null) {
            dismissCallback.fragment.listener.onGroupsChanged();
        }
    }
}
