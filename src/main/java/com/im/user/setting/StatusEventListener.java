/*
 * Bridges the EventBus to a StatusDialog: every event goes to StatusDialog.dispatchEvent for the
 * held dialog, and observer exceptions are reported through EventUtils.onEvent.
 */
package com.im.user.setting;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class StatusEventListener implements EventBus.EventCallback {
    public final StatusDialog dialog;

    public StatusEventListener(StatusDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        StatusDialog.dispatchEvent(this.dialog, event);
    }

    @Override
    public void onObserverException(String message) {
        EventUtils.onEvent(this, message);
    }
}
