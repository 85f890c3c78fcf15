/*
 * Passes every event bus event to HomeUiModel.postPinnedOrder, and reports observer exceptions
 * through EventUtils.onEvent with itself as the source.
 */
package com.im.chat.recent;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class ChatEventListener implements EventBus.EventCallback {
    @Override // com.zenlenix.utils.EventBus.EventCallback
    public final void onEvent(EventBus.Event event) {
        HomeUiModel.postPinnedOrder(event);
    }

    @Override
    public void onObserverException(String str) {
        EventUtils.onEvent(this, str);
    }
}
