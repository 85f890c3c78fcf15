/*
 * Receives the sender-name result started by MsgBrowseMaskView.setNick and writes it into
 * nameView. A resolved name is posted to the UI thread through SetSenderTextTask. On failure, the
 * numeric sender id is shown at once, and a contact lookup through ContactNameCallback can replace
 * it later.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser;

import android.widget.TextView;

import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgUtils;
import com.lorrotor.utilities.BaseAndroidUtilities;

class SenderNameCallback implements PinMsgUtils.PinCallback {

    final MsgBrowseMaskView maskView;
    final TextView nameView;
    final int fromUserId;
    final DefaultImplMessage message;

    SenderNameCallback(
            MsgBrowseMaskView maskView,
            TextView nameView,
            int fromUserId,
            DefaultImplMessage message) {

        this.maskView = maskView;
        this.nameView = nameView;
        this.fromUserId = fromUserId;
        this.message = message;
    }

    @Override
    public void onFailed() {

        nameView.setText(String.valueOf(fromUserId));

        // getFromUserId must parse as a number here, as it already had to in setNick.
        PinMsgUtils.loadContactInfo(
                Long.valueOf(message.getFromUserId()),
                new ContactNameCallback(this));
    }

    @Override
    public void onNameResolved(String name) {

        BaseAndroidUtilities.runOnUiThread(new SetSenderTextTask(this, name));
    }
}
