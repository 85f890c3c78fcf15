/*
 * Stores the share picker callback, two raw lists, an activity and a result callback as given,
 * then passes all four to sendShareMessage each time the share dialog reports a confirm. The
 * constructor only assigns references and checks nothing, so a null value reaches sendShareMessage
 * unchanged.
 */
package com.im.common.util;

import android.app.Activity;

import com.zenlenix.CallbackUtils;
import com.im.contact.dialog.ContactDialogs;
import com.im.contact.dialog.ShareDialog;

import java.util.List;

/**
 * 对话框操作回调，确认时把保存的参数交给 {@link ShareUtils.IntentShareTask.ShareContactPickerCallback#sendShareMessage}。
 */
public final class DialogCallbackAdapter implements ShareDialog.ShareActionListener
{
    public final ShareUtils.IntentShareTask.ShareContactPickerCallback handler;

    public final List firstList;

    public final List secondList;

    public final Activity activity;

    public final CallbackUtils.Callback2 callback;

    public DialogCallbackAdapter(ShareUtils.IntentShareTask.ShareContactPickerCallback handler, List firstList, List secondList, Activity activity, CallbackUtils.Callback2 callback) {
        this.handler = handler;
        this.firstList = firstList;
        this.secondList = secondList;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onConfirm() {
        // Passes the stored references on every confirm, so a repeated confirm calls sendShareMessage
        // again.
        this.handler.sendShareMessage(this.firstList, this.secondList, this.activity, this.callback);
    }

    @Override
    public void onSilence() {
        // Only this adapter is handed to ContactDialogs.noop, and none of the stored fields are
        // read on this path.
        ContactDialogs.noop(this);
    }
}
