/*
 * Callbacks a signal client receives: an incoming message, a SignalException error, and delivery
 * of a message id for an sid.
 */
package com.im.chat.signal.core;

import com.im.chat.signal.SignalException;
import com.im.model.message.ImContentData;

public abstract class SignalEventListener {
    public abstract void onMessageReceived(ImContentData message);
    public abstract void onError(SignalException error);
    public abstract void onDelivered(long sid,long messageId);
}
