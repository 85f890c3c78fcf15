package com.im.common.util;

import android.app.Activity;

import com.zenlenix.callback.ResultCallback;
import com.im.contact.dialog.ContactDialogs;
import com.im.contact.dialog.ShareDialog;

import java.util.List;

/**
 * 对话框操作回调，确认时把保存的参数交给 {@link ContactConfirmHandler#sendSelected}。
 */
public final class DialogCallbackAdapter implements ShareDialog.ShareActionListener
{
    public final ContactConfirmHandler handler;

    public final List firstList;

    public final List secondList;

    public final Activity activity;

    public final ResultCallback callback;

    /**
     * Keeps the references as they are given, for use when the dialog is confirmed.
     */
    public DialogCallbackAdapter(ContactConfirmHandler handler, List firstList, List secondList, Activity activity, ResultCallback callback) {
        this.handler = handler;
        this.firstList = firstList;
        this.secondList = secondList;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onConfirm() {
        // Passes the stored references on every confirm, so a repeated confirm calls sendSelected
        // again.
        ContactConfirmHandler.sendSelected(this.handler, this.firstList, this.secondList, this.activity, this.callback);
    }

    @Override
    public void onCancel() {
        // Cancellation is delegated with this adapter; the stored lists are not used.
        ContactDialogs.onCancel(this);
    }
}
