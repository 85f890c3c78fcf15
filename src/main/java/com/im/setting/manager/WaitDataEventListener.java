/*
 * Adapts the event bus callback to PendingSharedPreferenceSync: each event goes to its static
 * handleEvent, and observer exceptions are reported through EventUtils.
 */
package com.im.setting.manager;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class WaitDataEventListener
implements EventBus.EventCallback {

    public final PendingSharedPreferenceSync owner;
    public WaitDataEventListener(PendingSharedPreferenceSync pendingSharedPreferenceSync) {
        this.owner = pendingSharedPreferenceSync;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        PendingSharedPreferenceSync.handleEvent(this.owner, event);
    }

    @Override
    public void onObserverException(String exception) {
        EventUtils.onEvent(this, exception);
    }
}
