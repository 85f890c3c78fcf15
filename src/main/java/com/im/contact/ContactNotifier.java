/*
 * Declares static notification entry points for contact updates and contact removals, each taking
 * a contact batch callback.
 */
package com.im.contact;

public final class ContactNotifier {
    public static void onContactUpdated(ContactManager.ContactBatchCallback callback) {
    }

    public static void onContactRemoved(ContactManager.ContactBatchCallback callback, Object obj) {
    }
}
