/*
 * Single-method callback that hands a caller one boolean result.
 */
package com.im.chat.chatwindow.base;

public interface BooleanCallback {

    void onResult(boolean result);
}
