package com.im.chat.signal.core;

import com.im.chat.signal.SignalException;

/**
 * Outcome of a key fetch or encrypted send: error is null on success.
 */
public interface ResultCallback {
    void onResult(boolean success, SignalException error);
}
