/*
 * Event-bus callback that sends every event to HomeUiModel.handleDialogEvent and reports observer
 * errors through EventUtils.onEvent with itself.
 */
package com.im.chat.recent;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class SenderKeyCounterStore implements EventBus.EventCallback {
    @Override
    public final void onEvent(EventBus.Event event) {
        HomeUiModel.handleDialogEvent(event);
    }

    @Override
    public void onObserverException(String message) {
        EventUtils.onEvent(this, message);
    }
}
