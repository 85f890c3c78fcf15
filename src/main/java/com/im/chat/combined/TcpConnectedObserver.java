/*
 * Forwards TCP-CONNECTED events from the event bus to its CombinedMsgTaskQueue, which requeues
 * parked tasks and restarts its worker.
 */
package com.im.chat.combined;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class TcpConnectedObserver implements EventBus.EventCallback {
    public final CombinedMsgTaskQueue owner;

    public TcpConnectedObserver(CombinedMsgTaskQueue queue) {
        owner = queue;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        CombinedMsgTaskQueue.dispatchEvent(owner, event);
    }

    @Override
    public void onObserverException(String message) {
        // Observer failures are reported through EventUtils.
        EventUtils.onEvent(this, message);
    }
}
