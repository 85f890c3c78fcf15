package com.im.chat.signal.core;

/**
 * Answer of a server request: the result, or null and the error text.
 */
public interface ServerCallback {
    void run(Object result, String error);
}
