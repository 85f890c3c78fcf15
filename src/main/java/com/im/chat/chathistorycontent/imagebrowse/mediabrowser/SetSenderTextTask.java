/*
 * Runnable posted by SenderNameCallback.onNameResolved that writes the resolved sender name into
 * the view on the UI thread.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser;

class SetSenderTextTask implements Runnable {

    final SenderNameCallback senderCallback;
    final String text;

    SetSenderTextTask(SenderNameCallback senderCallback, String text) {

        this.senderCallback = senderCallback;
        this.text = text;
    }

    @Override
    public void run() {

        senderCallback.nameView.setText(text);
    }
}
