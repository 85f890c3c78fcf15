/*
 * Event bus observer that passes each event to StickerObserverProvider.INSTANCE and reports its
 * own observer exceptions through EventUtils, with itself as the source.
 */
package com.im.chat.emot.sticker;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class StickerEventListener implements EventBus.IEventObserver {
    @Override
    public final void onEvent(EventBus.Event event) {
        StickerObserverProvider.INSTANCE.onEvent(event);
    }

    @Override
    public void onObserverException(String message) {
        EventUtils.onObserverException(this, message);
    }
}
