/*
 * Passes event-bus events to GroupJoinRequestListActivity: each event goes with the bound activity
 * to its static dispatchEvent. Observer exception messages go to EventUtils.onEvent together with
 * this listener.
 */
package com.im.chat.group.activity;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class JoinRequestEventListener implements EventBus.EventCallback {

    public final GroupJoinRequestListActivity activity;

    @Override
    public final void onEvent(EventBus.Event event) {
        GroupJoinRequestListActivity.dispatchEvent(activity, event);
    }

    public JoinRequestEventListener(GroupJoinRequestListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onObserverException(String message) {
        EventUtils.onEvent(this, message);
    }
}
