/*
 * Listener for ShareDialog: confirming passes the stored callback to
 * UsercardActivity.notifyCallback, and silencing only runs the interface's default onSilence
 * behaviour.
 */
package com.im.contact.ui.usercard;

import com.zenlenix.CallbackUtils;
import com.im.contact.dialog.ShareDialog;

public final class UserCardActionListener implements ShareDialog.ShareActionListener {

    public final CallbackUtils.Callback2 cardHolder;

    public UserCardActionListener(CallbackUtils.Callback2 cardHolder) {
        this.cardHolder = cardHolder;
    }

    @Override
    public final void onConfirm() {
        UsercardActivity.notifyCallback(cardHolder);
    }

    @Override
    public void onSilence() {
        ShareDialog.ShareActionListener.super.onSilence();
    }
}
