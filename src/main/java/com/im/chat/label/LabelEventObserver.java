/*
 * Forwards every event bus event to the shared push-event handler, and reports observer
 * exceptions, with their reason, through the event utilities.
 */
package com.im.chat.label;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class LabelEventObserver implements EventBus.EventCallback {

    @Override
    public void onObserverException(String reason) {
        EventUtils.onEvent(this, reason);
    }

    @Override
    public final void onEvent(EventBus.Event event) throws InterruptedException {
        PushEventObserver.Companion.getHandler().onEvent(event);
    }
}
