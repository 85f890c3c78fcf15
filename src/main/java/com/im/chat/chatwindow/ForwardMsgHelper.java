/*
 * Holds handleForward, a static method with an empty body taking a forward callback and a list.
 */
package com.im.chat.chatwindow;

import java.util.List;

public final class ForwardMsgHelper {

    public static void handleForward(final ForwardMsgDialog.ForwardCallback callback, List selectedItems) {
    }

}
