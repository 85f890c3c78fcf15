/*
 * Connects a ChatSearchNaviPanel to the EventBus. Each event goes to the static
 * ChatSearchNaviPanel.dispatchProgressEvent with the stored panel, and observer exceptions are
 * passed to EventUtils together with this listener.
 */
package com.im.chat.chatwindow.widgets.panels;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class ChatSearchNaviEventListener implements EventBus.EventCallback {
   public final ChatSearchNaviPanel panel;

   public ChatSearchNaviEventListener(ChatSearchNaviPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void onEvent(EventBus.Event event) {
      ChatSearchNaviPanel.dispatchProgressEvent(this.panel, event);
   }

   @Override
   public void onObserverException(String message) {
      EventUtils.onObserverException(this, message);
   }
}
