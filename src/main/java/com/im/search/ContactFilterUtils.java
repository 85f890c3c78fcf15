/*
 * Static helper whose count method returns 0 for any selector and filter.
 */
package com.im.search;

public final class ContactFilterUtils {

    public static int countMatchingContacts(final ContactSelector selector, final String filter) {
        return 0;
    }
}
