/*
 * Static helpers that take a UserObject.UserListener and a contact id, optionally with an identity
 * string or a note.
 */
package com.im.chat.chatwindow.controller.others;

public final class UserListenerNotifier {

    public static void notifyUserChanged(UserObject.UserListener listener, final int contactId) {
    }

    public static void notifyUserIdentity(UserObject.UserListener listener, final int contactId, String identity) {
    }

    public static void notifyUserNote(UserObject.UserListener listener, final int contactId, final CharSequence note) {
    }
}
