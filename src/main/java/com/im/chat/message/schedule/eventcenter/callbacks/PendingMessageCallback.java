/*
 * Int callback that adds an onPending handler for a list of pending messages.
 */
package com.im.chat.message.schedule.eventcenter.callbacks;

import com.im.chat.message.model.DefaultImplMessage;

import java.util.List;

public abstract class PendingMessageCallback extends IntCallback {
    public abstract void onPending(List<DefaultImplMessage> pendingMessages);
}
