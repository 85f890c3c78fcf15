/*
 * Bridges a share-dialog listener to a Callback2: confirming the dialog reports true to the
 * wrapped callback through ContactSelectCallback.acceptTrue, while onSilence only hands this
 * listener to ContactDialogs.noop.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui.more;

import com.zenlenix.CallbackUtils;
import com.im.contact.dialog.ContactDialogs;
import com.im.contact.dialog.ShareDialog;

public final class ContactDialogCallback implements ShareDialog.ShareActionListener {
    public final CallbackUtils.Callback2 callback;


    public ContactDialogCallback(CallbackUtils.Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onConfirm() {
        ContactSelectCallback.acceptTrue(callback);
    }

    @Override
    public void onSilence() {
        ContactDialogs.noop(this);
    }
}
