/*
 * Waits for the share dialog's confirmation and then hands the held boolean callback to a static
 * confirm handler on AVCallRecordDetailActivity. On silence it defers to ContactDialogs.
 */
package com.im.chat.call.ui;

import com.zenlenix.CallbackUtils;
import com.im.contact.dialog.ContactDialogs;
import com.im.contact.dialog.ShareDialog;

public final class CallRecordDetailDialogListener implements ShareDialog.ConfirmListener {

    public final CallbackUtils.Callback2<Boolean> callback;

    @Override
    public void onSilence() {
        ContactDialogs.onSilence(this);
    }

    public CallRecordDetailDialogListener(CallbackUtils.Callback2<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    public final void onConfirm() {
        AVCallRecordDetailActivity.confirmCallback(this.callback);
    }
}
