/*
 * Static helpers around ShareDialog's listener: an alias interface and two methods that accept a
 * listener and do nothing.
 */
package com.im.contact.dialog;

public final class ContactDialogs {

    public interface ShareActionListener extends ShareDialog.ShareActionListener {
    }

    public static void noop(ShareDialog.ShareActionListener listener){

    }

    public static void onSilence(ShareDialog.ShareActionListener listener) {
        noop(listener);
    }
}
