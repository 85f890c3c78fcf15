/*
 * Runs on the draft worker thread after a server acknowledgement. It sets the record's flags to 1
 * so reconnect scans skip it, then saves it without notifying listeners, since its text is
 * unchanged.
 */
package com.im.chat.chatwindow.helper.input;

import com.zenlenix.database.MessageDraft2;
import com.zenlenix.utils.LogUtils;

class SendDraftRunnable implements Runnable {
    final SendDraftCallback callback;

    SendDraftRunnable(SendDraftCallback draftCallback) {
        callback = draftCallback;
    }

    @Override
    public void run() {
        MessageDraft2 draft = callback.draft;
        if (draft == null) {
            LogUtils.debug(DraftManager.TAG, "sendServerDraft_cancel");
            return;
        }

        draft.setFlags(1);
        callback.manager.saveDraft(callback.draft, false);
    }
}
