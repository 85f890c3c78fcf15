/*
 * Callbacks that report a message's status, title, name and enabled changes.
 */
package com.im.chat.chathistorycontent.swipeItem;

public interface MessageStateListener {
    void onStatusChanged(int status);
    void onTitleChanged(String title);
    void onNameChanged(String name);
    void onEnabledChanged(boolean enabled);
}
