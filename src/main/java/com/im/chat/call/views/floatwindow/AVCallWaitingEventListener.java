/*
 * Adapts an AVCallWaitingMiniView to the event bus: each incoming event is routed to the static
 * dispatchEvent together with the view captured at construction.
 */
package com.im.chat.call.views.floatwindow;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class AVCallWaitingEventListener implements EventBus.EventCallback {
    public final AVCallWaitingMiniView view;

    public AVCallWaitingEventListener(AVCallWaitingMiniView aVCallWaitingMiniView) {
        this.view = aVCallWaitingMiniView;
    }

    @Override // com.zenlenix.utils.EventBus.EventCallback
    public final void onEvent(EventBus.Event event) {
        AVCallWaitingMiniView.dispatchEvent(this.view, event);
    }

    @Override // com.zenlenix.utils.EventBus.EventCallback
    public void onObserverException(String str) {
        // The failure message from the bus is passed on to EventUtils with this listener rather
        // than handled locally.
        EventUtils.onEvent(this, str);
    }
}
