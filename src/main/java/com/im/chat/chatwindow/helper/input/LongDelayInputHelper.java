/*
 * Sets getIntervalMillis to 700 milliseconds for ThrottledClickListener subclasses.
 */
package com.im.chat.chatwindow.helper.input;

public abstract class LongDelayInputHelper extends ThrottledClickListener {
    @Override
    public long getIntervalMillis() {
        return 700;
    }
}
