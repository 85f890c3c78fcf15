/*
 * Receives events from the EventBus and hands each one, with the bound ChatCenterPanel, to
 * ChatCenterPanel.onPermissionEvent. Observer exceptions go to EventUtils with this listener as
 * the source.
 */
package com.im.chat.chatwindow.widgets.panels;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class ChatCenterEventListener implements EventBus.EventCallback {
    public final ChatCenterPanel panel;

    public ChatCenterEventListener(ChatCenterPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
      ChatCenterPanel.onPermissionEvent(this.panel, event);
   }

    @Override
    public void onObserverException(String message) {
        EventUtils.onObserverException(this, message);
    }
}
