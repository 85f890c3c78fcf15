/*
 * Runs when the contact picker returns chosen contacts. It opens a GroupShareHeaderView for the
 * success dialog's team, wired to a ShareConfirmListener. The shown dialog is kept in the dialog
 * field so the listener can read its typed text, and sendList carries the prepared messages.
 */
package com.im.chat.group.ui;

import android.content.Context;

import com.zenlenix.CallbackUtils;
import com.zenlenix.TriConsumer;
import com.im.contact.dialog.ShareDialog;
import com.im.contact.model.IContact;

import java.util.List;

 class ShareContactsHandler implements TriConsumer<Context, List<IContact>, CallbackUtils.Callback2<Boolean>> {
    final ShareLinkClickListener outer;
    final List sendList;
    ShareDialog dialog;

    ShareContactsHandler(ShareLinkClickListener outer, List sendList) {
        this.outer = outer;
        this.sendList = sendList;
    }

    @Override
    public void accept(Context ctx, List<IContact> contacts, CallbackUtils.Callback2<Boolean> callback) {
        // - 点好友/群 -> 弹ShareDialog，confirm回调里调sendShareMsg + callback.onCallBack(true)
        dialog = new GroupShareHeaderView(ctx, contacts, outer.dialog.team).setActionListener(new ShareConfirmListener(this, contacts, callback));
        dialog.show();
    }
    
}
