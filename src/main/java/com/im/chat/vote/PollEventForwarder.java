/*
 * Adapts event bus delivery to the poll result dialog. Each event goes to a static dispatch method
 * on the dialog held in the field. Observer exception messages are passed to EventUtils along with
 * this callback.
 */
package com.im.chat.vote;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

// Forwards bus events to the poll result dialog.
public final class PollEventForwarder implements EventBus.EventCallback {
   public final PollResultDialog dialog;

   public PollEventForwarder(PollResultDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onEvent(EventBus.Event event) {
      PollResultDialog.dispatchGroupEvent(this.dialog, event);
   }

   @Override
   public void onObserverException(String message) {
      EventUtils.onEvent(this, message);
   }
}
