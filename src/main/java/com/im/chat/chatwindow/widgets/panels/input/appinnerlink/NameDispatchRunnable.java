/*
 * Posted to the UI thread by ContactNameCallback to deliver the looked-up name to the original
 * SuccessCallback.
 */
package com.im.chat.chatwindow.widgets.panels.input.appinnerlink;

class NameDispatchRunnable implements Runnable {
    final ContactNameCallback owner;
    final String name;

    NameDispatchRunnable(ContactNameCallback owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    public void run() {
        this.owner.outer.callback.onSuccess(this.name);
    }
}
