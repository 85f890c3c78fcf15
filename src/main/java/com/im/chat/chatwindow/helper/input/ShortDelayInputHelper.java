/*
 * Sets getIntervalMillis to 500 milliseconds for ThrottledClickListener subclasses.
 */
package com.im.chat.chatwindow.helper.input;

public abstract class ShortDelayInputHelper extends ThrottledClickListener {
    @Override
    public long getIntervalMillis() {
        return 500;
    }
}
