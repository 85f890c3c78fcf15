/*
 * Adapts a TitleLastSeenView to the event bus. Events go to TitleLastSeenView.handleEvent, and
 * observer-exception messages go to EventUtils.onEvent with this listener.
 */
package com.im.chat.chatwindow.widgets.title;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class LastSeenListener implements EventBus.EventCallback {
    public final TitleLastSeenView view;

    public LastSeenListener(TitleLastSeenView view) {
        this.view = view;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        TitleLastSeenView.handleEvent(view, event);
    }

    @Override
    public void onObserverException(String str) {
        EventUtils.onEvent(this, str);
    }
}
