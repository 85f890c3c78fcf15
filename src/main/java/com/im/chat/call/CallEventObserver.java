/*
 * Passes each EventBus event, with its CallManager owner, to
 * CallManager.dispatchCurrentUserChanged, and forwards observer errors to EventUtils.onEvent.
 */
package com.im.chat.call;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class CallEventObserver implements EventBus.EventCallback {
    public final CallManager owner;

    public CallEventObserver(CallManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        CallManager.dispatchCurrentUserChanged(owner,event);
    }

    @Override
    public void onObserverException(String error) {
        EventUtils.onEvent(this,error);
    }
}
