/*
 * Turns the outcome of loading missing contacts into a true or false call on the sync task's
 * callback. The call is posted to the main thread when the task asks for it.
 */
package com.im.contact;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.im.contact.model.ContactBean;

import java.util.List;

class SyncContactCallback implements ContactManager.ContactBatchCallback {
    final SyncContactTask task;

    SyncContactCallback(SyncContactTask task) {
        this.task = task;
    }

    @Override
    public void onResult(List<ContactBean> resultList, Object taskInput) {
        // SyncContactTask creates this callback only when its own callback is non-null, so
        // task.callback needs no null check here.
        if (task.useMainThread) {
            ApplicationUtil.postToMain(() -> callbackTrue(task.callback));
        } else {
            task.callback.onCallBack(true);
        }
    }

    private static void callbackTrue(CallbackUtils.Callback2<Boolean> cb) {
        cb.onCallBack(Boolean.TRUE);
    }

    @Override
    public void onError(String errMsg, Object taskInput) {
        if (task.useMainThread) {
            ApplicationUtil.postToMain(() -> callbackFalse(task.callback));
        } else {
            task.callback.onCallBack(false);
        }
    }

    private static void callbackFalse(CallbackUtils.Callback2<Boolean> cb) {
        cb.onCallBack(Boolean.FALSE);
    }

    @Override
    public void onComplete(Object taskInputValue) {
        // Completion and cancellation are handed to ContactNotifier together with this callback.
        ContactNotifier.onContactRemoved(this, taskInputValue);
    }

    @Override
    public void onCanceled() {
        ContactNotifier.onContactUpdated(this);
    }
}
