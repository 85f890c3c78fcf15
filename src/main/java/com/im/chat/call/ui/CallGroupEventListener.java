/*
 * Passes each bus event, together with the group call activity given at construction, to a static
 * meeting-event handler on CallGroupActivity, and reports observer failures through EventUtils.
 */
package com.im.chat.call.ui;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class CallGroupEventListener implements EventBus.EventObserver {

    public final CallGroupActivity activity;

    @Override
    public void onObserverException(String msg) {
        EventUtils.onObserverException(this, msg);
    }

    public CallGroupEventListener(CallGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        CallGroupActivity.dispatchMeetingEvent(this.activity, event);
    }

}
