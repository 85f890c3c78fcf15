/*
 * Forwards every bus event to a static handler on AbsCallActivity that may show a
 * network-unavailable notice, and reports observer failures through EventUtils.
 */
package com.im.chat.call.ui;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class AbsCallEventListener implements EventBus.EventObserver {
    @Override
    public void onObserverException(String msg) {
        EventUtils.onObserverException(this, msg);
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        AbsCallActivity.showNetworkUnavailableSafely(event);
    }
}
