/*
 * Acts as the contact lookup fallback that PinnedSenderCallback starts after a failed pinned
 * lookup. It delivers the contact's display name to the original SuccessCallback on the main
 * thread. Because onFailed has already reported the raw sender id, a name found here reaches the
 * callback as a second call.
 */
package com.im.chat.chatwindow.widgets.panels.input.appinnerlink;

import android.os.Looper;
import android.text.TextUtils;

import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.lorrotor.utilities.BaseAndroidUtilities;

class ContactNameCallback extends ContactManager.ContactLoadCallback {
    final PinnedSenderCallback outer;

    ContactNameCallback(PinnedSenderCallback outerCallback) {
        this.outer = outerCallback;
    }

    @Override
    public void onError(String errorMsg) {
        // On error, the raw from-user id is passed as the name.
        outer.callback.onSuccess(outer.message.getFromUserId());
    }

    @Override
    public void onLoaded(ContactBean contact, Object localData) {
        String name = contact.getDisplayName();
        // An empty display name produces no callback.
        if (!TextUtils.isEmpty(name)) {
            // Looper.myLooper() is null on threads without a looper, so those threads also post to
            // the UI thread.
            if (Looper.myLooper() == null || Looper.myLooper() != Looper.getMainLooper()) {
                BaseAndroidUtilities.runOnUiThread(new NameDispatchRunnable(this, name));
            } else {
                outer.callback.onSuccess(name);
            }
        }
    }
}
