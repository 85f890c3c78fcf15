/*
 * Offers a static init that takes a search store and a domain string.
 */
package com.zenlenix.database;

import com.zenlenix.database.message.RowImMessage;

public final class MessageHelper<T extends RowImMessage> {


    public static void init(final MessageSearchStore store, final String domain) {
    }
}
