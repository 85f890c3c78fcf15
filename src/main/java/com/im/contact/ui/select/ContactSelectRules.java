/*
 * Static contact rule check; isDisabled ignores both arguments and always returns false.
 */
package com.im.contact.ui.select;

import com.im.contact.model.ContactBean;

public final class ContactSelectRules {

    public static boolean isDisabled(ContactSelectAdapter.SelectionListener listener, ContactBean c) {
        return false;
    }

}
