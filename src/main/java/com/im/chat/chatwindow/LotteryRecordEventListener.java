/*
 * Passes every EventBus event, with the activity given at construction, to
 * LotteryRecordActivity.handleConnectEvent. An observer failure is reported by handing this
 * listener and the failing function name to EventUtils.onEvent.
 */
package com.im.chat.chatwindow;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class LotteryRecordEventListener implements EventBus.EventCallback {

    public final LotteryRecordActivity activity;

    public LotteryRecordEventListener(LotteryRecordActivity outerInstance) {
        this.activity = outerInstance;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        LotteryRecordActivity.handleConnectEvent(this.activity, event);
    }

    @Override
    public void onObserverException(String functionName) {
        EventUtils.onEvent(this, functionName);
    }
}
