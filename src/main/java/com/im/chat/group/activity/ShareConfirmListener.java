/*
 * Confirm handler for the share dialog: sends the prepared link messages, with any note typed into
 * the dialog, to the chosen contacts, then reports true through the callback handed to
 * ShareToChatsHandler.accept.
 */
package com.im.chat.group.activity;

import android.text.TextUtils;

import com.zenlenix.BaseActivity;
import com.zenlenix.CallbackUtils;
import com.im.chat.chatwindow.controller.Depot;
import com.im.contact.dialog.ContactDialogs;
import com.im.contact.dialog.ShareDialog;

import java.util.List;

class ShareConfirmListener implements ShareDialog.ShareActionListener {

    final ShareToChatsHandler handler;
    final List contacts;
    final CallbackUtils.Callback2<Boolean> callback;

    ShareConfirmListener(ShareToChatsHandler shareToChatsHandler, List list, CallbackUtils.Callback2<Boolean> callback2) {
        handler = shareToChatsHandler;
        contacts = list;
        callback = callback2;
    }

    @Override
    public void onConfirm() {
        // No dialog or an empty input gives null, so the share carries no extra note; the user id
        // is narrowed to int for Depot.
        String text = handler.dialog != null && !TextUtils.isEmpty(handler.dialog.getInputText()) ? handler.dialog.getInputText() : null;
        Depot.getFreStorage((int) handler.activity.currentUserId).sendShareMsg(BaseActivity.instance, handler.sendData, text, contacts);
        callback.onCallBack(true);
    }

    @Override
    public void onSilence() {
        ContactDialogs.noop(this);
    }
}
