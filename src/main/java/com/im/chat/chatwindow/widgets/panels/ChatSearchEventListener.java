/*
 * Forwards each EventBus event to ChatSearchPanel.dispatchIndexProgress with the panel fixed at
 * construction. Observer exceptions are reported through EventUtils.onObserverException, naming
 * this listener as the source.
 */
package com.im.chat.chatwindow.widgets.panels;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class ChatSearchEventListener implements EventBus.EventCallback {
    public final ChatSearchPanel panel;

    public ChatSearchEventListener(ChatSearchPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
      ChatSearchPanel.dispatchIndexProgress(this.panel, event);
    }

    @Override
    public void onObserverException(String message) {
        EventUtils.onObserverException(this, message);
    }
}
