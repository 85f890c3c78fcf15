/*
 * Passes event bus callbacks to a cloud drive view model. Each event goes to
 * CloudDriveViewModel.onEventCallback together with the stored view model, and observer exceptions
 * go to EventUtils.onEvent.
 */
package com.im.clouddrive.page.home;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class CloudDriveEventListener implements EventBus.EventCallback {
   public final CloudDriveViewModel viewModel;

   public CloudDriveEventListener(CloudDriveViewModel viewModel) {
      this.viewModel = viewModel;
   }

   @Override public final void onEvent(EventBus.Event event) {
      CloudDriveViewModel.onEventCallback(viewModel, event);
   }

   @Override public void onObserverException(String message) {
      EventUtils.onEvent(this, message);
   }
}
