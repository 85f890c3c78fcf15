/*
 * Receives the result of PinMsgUtils.resolveSenderName. A resolved name is posted to the UI
 * thread. A failure reports the raw sender id at once and then starts a contact lookup that may
 * deliver a better name later.
 */
package com.im.chat.chatwindow.widgets.panels.input.appinnerlink;

import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgUtils;
import com.lorrotor.utilities.BaseAndroidUtilities;

class PinnedSenderCallback implements PinMsgUtils.PinCallback {
    final AppLinkParser.SuccessCallback callback;
    final DefaultImplMessage message;
    final String senderId;

    PinnedSenderCallback(AppLinkParser.SuccessCallback callback, DefaultImplMessage message, String senderId) {
        this.callback = callback;
        this.message = message;
        this.senderId = senderId;
    }

    @Override
    public void onFailed() {
        callback.onSuccess(message.getFromUserId());
        // senderId must parse as a long. It is either the message's from-user id or a positive
        // source user id.
        PinMsgUtils.loadContactInfo(Long.valueOf(senderId), new ContactNameCallback(this));
    }

    @Override
    public void onNameResolved(String senderName) {
        // Delivers the name on the UI thread whatever thread the pin lookup used.
        BaseAndroidUtilities.runOnUiThread(new Runnable() {
            public void run() {
                callback.onSuccess(senderName);
            }
        });
    }
}
