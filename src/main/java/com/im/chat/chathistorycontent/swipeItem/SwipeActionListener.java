/*
 * Callbacks for a swiped item view with its direction, and swipe-state changes.
 */
package com.im.chat.chathistorycontent.swipeItem;

import android.view.View;

public interface SwipeActionListener {

    void onItemSwiped(View view, int direction);

    void onSwipeStateChanged(int state);
}
