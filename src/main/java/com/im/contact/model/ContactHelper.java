/*
 * Static helpers over IContact: one forwards to the contact's own id, another returns the Unknown
 * type code whatever contact is passed.
 */
package com.im.contact.model;

import android.widget.ImageView;

public final class ContactHelper {
    public static String getContactId(IContact contact) {
        return contact.getContactId();
    }

    public static int getDefaultType(IContact contact) {
        return IContact.Type.Unknown;
    }

    public static void bindHead(IContact contact, ImageView imageView) {

    }
}
