/*
 * Forwards each event bus event to the given top bar's dispatchEvent, and passes observer
 * exception messages to EventUtils.onEvent with itself as the source.
 */
package com.im.chat.call.views;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class TopBarEventObserver implements EventBus.EventCallback {
    public final AVCallTopBarView topBar;
    public TopBarEventObserver(AVCallTopBarView topBar) {
        this.topBar = topBar;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        this.topBar.dispatchEvent(event);
    }

    @Override
    public void onObserverException(String message) {
        EventUtils.onEvent(this,message);
    }
}
