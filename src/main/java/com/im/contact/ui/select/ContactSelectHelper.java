/*
 * Static holder whose only method takes an interrupter and does nothing with it.
 */
package com.im.contact.ui.select;

public final class ContactSelectHelper {

    public static void attachListener(SelectInterrupter interrupter) {
    }

}
