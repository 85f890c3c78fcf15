/*
 * Forwards each EventBus event, together with its ConversationManager2 target, to that class's
 * static dispatchTcpEvent, and passes observer exception text on to EventUtils.onEvent with this
 * adapter.
 */
package com.im.chat.recent;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class ConversationEventAdapter implements EventBus.EventCallback {
    public final ConversationManager2 target;

    public ConversationEventAdapter(ConversationManager2 target) {
        this.target = target;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        ConversationManager2.dispatchTcpEvent(this.target, event);
    }

    @Override
    public void onObserverException(String str) {
        EventUtils.onEvent(this, str);
    }
}
