package com.im.chat.signal;

/**
 * The Callback2 that SignalManager reports key and history sharing through.
 */
public interface SignalCallback<T> extends Callback2<T> {
}
