package com.im.chat.signal.core;

import com.im.chat.signal.SignalException;

import im.DeviceMessage;

/**
 * Receiver of one device message sync: onResult for each dialog key message, onStart when the
 * sync is complete, onError when it fails. args carries the caller's context.
 */
public abstract class MessageCallback {
    public final Object[] args;

    public MessageCallback(Object... args) {
        this.args = args;
    }

    public abstract void onStart();

    public abstract void onResult(boolean needStart, DeviceMessage deviceMessage);

    public abstract void onError(SignalException error);
}
