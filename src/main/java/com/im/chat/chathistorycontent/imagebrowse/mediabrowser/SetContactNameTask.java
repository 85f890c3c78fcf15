/*
 * Runnable that ContactNameCallback posts when a contact loads off the main thread; it writes the
 * name into the sender view on the UI thread.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser;

class SetContactNameTask implements Runnable {

    final ContactNameCallback contactCallback;
    final String name;

    SetContactNameTask(ContactNameCallback contactCallback, String name) {

        this.contactCallback = contactCallback;
        this.name = name;
    }

    @Override
    public void run() {

        contactCallback.senderCallback.nameView.setText(name);
    }
}
