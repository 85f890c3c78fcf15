/*
 * Receives the actions chosen in the message swipe menu, one per row except cancel.
 */
package com.im.chat.chathistorycontent.swipeItem;

public interface SwipeMenuListener {

    void onShowMessage();

    void onDelete(boolean deleteForAll);

    void onForward();

    void onMultiSelect();

    void onCopyLink();
}
