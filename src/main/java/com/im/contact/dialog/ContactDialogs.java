package com.im.contact.dialog;

public final class ContactDialogs {

    /**
     * Takes a listener and does nothing with it, so calling it has no effect.
     */
    public static void noop(ShareDialog.ShareActionListener listener){

    }
}
