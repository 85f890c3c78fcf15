/*
 * Callback interface with a single method that takes no arguments and returns nothing.
 */
package com.im.chat.emot.emoji;

public interface EmojiUpdateListener {
    void onUpdate2();
}
