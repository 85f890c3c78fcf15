/*
 * Connects a CallAnswerMiniView to the event bus by forwarding each delivered event, with the view
 * held since construction, to CallAnswerMiniView.dispatchEvent.
 */
package com.im.chat.call.views.floatwindow;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class CallAnswerEventListener implements EventBus.EventCallback {
    public final CallAnswerMiniView view;

    public CallAnswerEventListener(CallAnswerMiniView callAnswerMiniView) {
        this.view = callAnswerMiniView;
    }

    @Override // com.zenlenix.utils.EventBus.EventCallback
    public final void onEvent(EventBus.Event event) {
        CallAnswerMiniView.dispatchEvent(this.view, event);
    }

    @Override // com.zenlenix.utils.EventBus.EventCallback
    public void onObserverException(String str) {
        // Exceptions raised by the observer are reported through EventUtils, tagged with this
        // listener.
        EventUtils.onEvent(this, str);
    }
}
