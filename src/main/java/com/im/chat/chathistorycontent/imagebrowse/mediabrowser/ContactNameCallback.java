/*
 * Fills the sender-name view with a contact's display name once a contact load finishes;
 * SenderNameCallback starts this lookup when name resolution fails. An empty name is ignored, so
 * the view keeps its current text. On the main thread the text is set at once; otherwise
 * SetContactNameTask carries it to the UI thread.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser;

import android.os.Looper;
import android.text.TextUtils;

import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.lorrotor.utilities.BaseAndroidUtilities;

class ContactNameCallback extends ContactManager.ContactLoadCallback {

    final SenderNameCallback senderCallback;

    ContactNameCallback(SenderNameCallback senderCallback) {

        this.senderCallback = senderCallback;
    }

    @Override
    public void onLoaded(ContactBean bean, Object object) {

        String name = bean.getDisplayName();

        if (TextUtils.isEmpty(name)) return;

        // Only the main looper's thread may touch the view directly. A thread without a looper
        // gets null from myLooper() and falls through to the posting branch.
        if (Looper.myLooper() != null
                && Looper.myLooper() == Looper.getMainLooper()) {

            senderCallback.nameView.setText(name);

        } else {

            BaseAndroidUtilities.runOnUiThread(new SetContactNameTask(this, name));
        }
    }

    /**
     * Errors are ignored, so the view keeps the text it already had, such as the numeric id that
     * SenderNameCallback.onFailed wrote.
     */
    @Override
    public void onError(String message) {

    }
}
