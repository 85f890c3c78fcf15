/*
 * Links a share dialog's buttons to the invite flow, holding the lists and callback given at
 * construction until the user confirms.
 */
package com.im.chat.topic.ui;

import com.zenlenix.CallbackUtils;
import com.im.contact.dialog.ContactDialogs;
import com.im.contact.dialog.ShareDialog;

import java.util.List;

/**
 * On confirm, hands the stored members, admins and callback to InviteShareCallback.sendShare.
 * Silence is passed to ContactDialogs.
 */
public final class TopicDialogAction implements ShareDialog.ShareActionListener {
    public final InviteShareCallback owner;
    /**
     * The member and admin lists are raw and are passed on unchanged, with no element type checked
     * here.
     */
    public final List members;
    public final List admins;
    public final CallbackUtils.Callback2 callback;

    public TopicDialogAction(InviteShareCallback owner, List members, List admins, CallbackUtils.Callback2 callback) {
        this.owner = owner;
        this.members = members;
        this.admins = admins;
        this.callback = callback;
    }

    @Override
    public final void onConfirm() {
        InviteShareCallback.Companion.sendShare(owner, members, admins, callback);
    }

    @Override
    public void onSilence() {
        // Passes itself, so ContactDialogs receives the same action object whose confirm would
        // have sent the share.
        ContactDialogs.onSilence(this);
    }
}
