/*
 * Called with the chosen contacts and a completion callback, it opens a group share dialog for the
 * activity's group with a ShareConfirmListener attached, so confirming sends the activity's
 * prepared messages. The dialog is kept in a field because the listener reads its typed text. The
 * group is looked up again on each call; if it is missing, a toast is shown and the callback is
 * never called.
 */
package com.im.chat.group.activity;

import android.content.Context;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.ui.GroupShareHeaderView;
import com.im.contact.GroupManager;
import com.im.contact.dialog.ShareDialog;
import com.im.contact.model.IContact;

import java.util.List;

class ShareToChatsHandler implements CallbackUtils.TriConsumer<Context, List<IContact>, CallbackUtils.Callback2<Boolean>> {

    final GroupInviteLinkDetailActivity activity;
    ShareDialog dialog;
    final List sendData;

    ShareToChatsHandler(GroupInviteLinkDetailActivity activity, List sendData) {
        this.activity = activity;
        this.sendData = sendData;
    }

    @Override
    public void accept(Context context, List<IContact> iContacts, CallbackUtils.Callback2<Boolean> callback) {
        ShareConfirmListener listener = new ShareConfirmListener(this, iContacts, callback);
        IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(activity.currentUserId, activity.groupId, true);
        if (imTeam == null) {
            LogUtils.error(activity.TAG, "sendToChats onCallBack: error imTeam == null, groupId " + activity.groupId);
            PopTipUtils.showToastRes(R.string.group_data_error, true);
            return;
        }
        dialog = new GroupShareHeaderView(context, iContacts, imTeam).setActionListener(listener);
        dialog.show();
    }
}
