/*
 * Bridges EventBus callbacks to a ChatFrePanel. Each event is passed to the static
 * ChatFrePanel.dispatchEvent together with the panel and the ChatIntent captured at construction.
 * Observer exceptions are reported through EventUtils with this listener as the source.
 */
package com.im.chat.chatwindow.widgets.panels;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;
import com.im.chat.chatwindow.ChatWindowFragment;

public final class ChatFreEventListener implements EventBus.EventCallback {
    public final ChatFrePanel panel;
    public final ChatWindowFragment.ChatIntent panelArgs;

    public ChatFreEventListener(ChatFrePanel panel, ChatWindowFragment.ChatIntent panelArgs) {
        this.panel = panel;
        this.panelArgs = panelArgs;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        ChatFrePanel.dispatchEvent(this.panel, this.panelArgs, event);
    }

    @Override
    public void onObserverException(String message) {
        EventUtils.onObserverException(this, message);
    }
}
