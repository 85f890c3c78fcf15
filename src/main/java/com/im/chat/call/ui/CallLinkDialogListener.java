/*
 * Holds the arguments for sending a meeting-link message until the share dialog is confirmed. On
 * confirm it passes the link, the target list and the callback to the share callback; on silence
 * it defers to ContactDialogs.
 */
package com.im.chat.call.ui;

import com.zenlenix.CallbackUtils;
import com.im.contact.dialog.ContactDialogs;
import com.im.contact.dialog.ShareDialog;

import im.MeetingLink;

import java.util.List;

public final class CallLinkDialogListener implements ShareDialog.ConfirmListener {

    public final CallLinkActivity.ShareLinkCallback shareLinkCallback;

    public final MeetingLink meetingLink;

    /**
     * A raw list passed to sendLinkMessage unchanged, with no element type checked here.
     */
    public final List targets;

    public final CallbackUtils.Callback2 callback;

    @Override
    public void onSilence() {
        ContactDialogs.onSilence(this);
    }

    public CallLinkDialogListener(CallLinkActivity.ShareLinkCallback shareLinkCallback, MeetingLink meetingLink, List targets, CallbackUtils.Callback2 callback) {
        this.shareLinkCallback = shareLinkCallback;
        this.meetingLink = meetingLink;
        this.targets = targets;
        this.callback = callback;
    }

    @Override
    public final void onConfirm() {
        this.shareLinkCallback.sendLinkMessage(this.meetingLink, this.targets, this.callback);
    }
}
