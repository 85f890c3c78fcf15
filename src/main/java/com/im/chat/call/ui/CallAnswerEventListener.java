/*
 * Passes each bus event, together with the answer activity given at construction, to a static
 * handler on CallAnswerActivity, and reports observer failures through EventUtils.
 */
package com.im.chat.call.ui;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class CallAnswerEventListener implements EventBus.EventObserver {

    public final CallAnswerActivity activity;

    @Override
    public void onObserverException(String msg) {
        EventUtils.onObserverException(this, msg);
    }

    public CallAnswerEventListener(CallAnswerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        CallAnswerActivity.onEventReceived(this.activity, event);
    }

}
