/*
 * Relays every event-bus event to the shared UpdateVersionUtil instance and hands observer
 * exception messages to EventUtils with this listener as their source.
 */
package com.im.setting.updateapk;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class UpdateEventListener implements EventBus.EventCallback {
    @Override
    public final void onEvent(EventBus.Event event) {
        UpdateVersionUtil.INSTANCE.onVersionEvent(event);
    }

    @Override
    public void onObserverException(String str) {
        EventUtils.onEvent(this, str);
    }
}
