/*
 * Runs after contacts are chosen in the picker. accept opens a ContactListDialog for those
 * contacts, wired to a GroupInfoOptionListener that holds this object, the prepared share
 * messages, the contacts and the completion callback. sendShare sends the messages to the
 * contacts, along with any text typed into that dialog, through the Depot share store. It then
 * reports true and shows the invite-success toast.
 */
package com.im.chat.group.activity;

import android.content.Context;
import android.text.TextUtils;

import com.zenlenix.BaseActivity;
import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.controller.Depot;
import com.im.contact.dialog.ContactListDialog;
import com.im.contact.dialog.ShareDialog;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;

import java.util.List;

class InviteSelectCallback implements CallbackUtils.TriConsumer<Context, List<IContact>, CallbackUtils.Callback2<Boolean>> {
    /**
     * Set in accept and read in sendShare to get the text the user typed.
     */
    ShareDialog dialog;
    final AnonymousInviteRequest request;
    /**
     * The SendMsgData list built by AnonymousInviteRequest, holding the invite-link message.
     */
    final List shareData;

    InviteSelectCallback(AnonymousInviteRequest request, List list) {
        this.request = request;
        shareData = list;
    }

    public static void invokeShare(InviteSelectCallback inviteSelectCallback, List messages, List contacts, CallbackUtils.Callback2 callback) {
        inviteSelectCallback.sendShare(messages, contacts, callback);
    }

    private void sendShare(List messages, List contacts, CallbackUtils.Callback2 callback) {
        ShareDialog shareDialog = this.dialog;
        CharSequence inputChars;
        // No extra text is sent when the dialog is missing or its input is empty. Otherwise the
        // input is sent as styled characters.
        if (shareDialog == null || TextUtils.isEmpty(shareDialog.getInputText())) {
            inputChars = null;
        } else {
            inputChars = this.dialog.getInputChars();
        }
        Depot.getFreStorage((int) CurrentUser.getUserId()).sendShareMsg(BaseActivity.instance, messages, inputChars, contacts);

        // True is reported as soon as sendShareMsg returns; nothing from that call is checked.
        callback.onCallBack(true);
        PopTipUtils.showShortToastRes(R.string.group_anony_invite_success_tip);
    }

    @Override // com.zenlenix.CallbackUtils.TriConsumer
    public void accept(Context context, List<IContact> list, CallbackUtils.Callback2<Boolean> callback) {
        ShareDialog shareDialog = new ContactListDialog(context, list);
        List shareData = this.shareData;
        // The dialog is kept in a field because sendShare later reads its input.
        ShareDialog configuredDialog = shareDialog.setActionListener(new GroupInfoOptionListener(this, shareData, list, callback));
        this.dialog = configuredDialog;
        configuredDialog.show();
    }
}
