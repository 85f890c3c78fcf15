package com.im.search.chat;

import android.os.Message;

/**
 * A Message with its time, display flags and text.
 */
class MessageViewState {
    Message message;
    long time;

    boolean read;
    boolean sent;
    boolean selected;
    boolean pinned;
    boolean hidden;
    boolean deleted;

    String text;
}
