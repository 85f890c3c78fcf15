/*
 * Hands each event-bus event for an AVCallAnswerView to that view's static handleEvent, passing
 * along the view captured at construction.
 */
package com.im.chat.call.views.floatwindow;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class AVCallAnswerEventListener implements EventBus.EventCallback {
    public final AVCallAnswerView view;

    public AVCallAnswerEventListener(AVCallAnswerView aVCallAnswerView) {
        this.view = aVCallAnswerView;
    }

    @Override // com.zenlenix.utils.EventBus.EventCallback
    public final void onEvent(EventBus.Event event) {
        AVCallAnswerView.handleEvent(this.view, event);
    }

    @Override // com.zenlenix.utils.EventBus.EventCallback
    public void onObserverException(String str) {
        // Observer failures are not handled here; the message goes to EventUtils along with this
        // listener.
        EventUtils.onEvent(this, str);
    }
}
