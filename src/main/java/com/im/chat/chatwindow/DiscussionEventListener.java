package com.im.chat.chatwindow;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

/**
 * Forwards every bus event to DiscussionActivity.finishOnReceipt of the activity given at
 * construction; observer failures are reported through EventUtils.
 */
public final class DiscussionEventListener implements EventBus.EventCallback {

    public final DiscussionActivity discussion;

    public DiscussionEventListener(DiscussionActivity outerInstance) {
        this.discussion = outerInstance;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        this.discussion.finishOnReceipt(event);
    }

    @Override
    public void onObserverException(String functionName) {
        EventUtils.onEvent(this, functionName);
    }
}
