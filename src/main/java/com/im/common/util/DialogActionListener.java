/*
 * Holds the six arguments of one share and, when the share dialog is confirmed, passes them
 * unchanged to the owner's sendShareMessage in the order they are declared. When the dialog is
 * dismissed without confirming, onSilence hands this listener to ContactDialogs.noop and sends
 * nothing.
 */
package com.im.common.util;

import android.app.Activity;

import com.zenlenix.CallbackUtils;
import com.im.contact.dialog.ContactDialogs;
import com.im.contact.dialog.ShareDialog;

import java.util.List;

public final class DialogActionListener implements ShareDialog.ShareActionListener {

    /**
     * All six fields are final and are set once by the constructor, so onConfirm always forwards
     * the values supplied at creation.
     */
    public final ShareUtils.CloudFileShareTask.CloudShareContactPickerCallback owner;
    public final List items;
    public final List selected;
    public final Activity activity;
    public final CallbackUtils.Callback2 options;
    public final ShareUtils.ShareCompleteListener listener;

    public DialogActionListener(
            ShareUtils.CloudFileShareTask.CloudShareContactPickerCallback owner,
            List items,
            List selected,
            Activity activity,
            CallbackUtils.Callback2 options,
            ShareUtils.ShareCompleteListener listener) {

        this.owner = owner;
        this.items = items;
        this.selected = selected;
        this.activity = activity;
        this.options = options;
        this.listener = listener;
    }

    @Override
    public final void onConfirm() {
        owner.sendShareMessage(
                items,
                selected,
                activity,
                options,
                listener
        );
    }

    @Override
    public void onSilence() {
        ContactDialogs.noop(this);
    }
}
