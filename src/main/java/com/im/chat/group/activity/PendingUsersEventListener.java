/*
 * Passes event-bus events to GroupPendingUsersActivity: each event goes with the bound activity to
 * its static dispatchEvent. Observer exception messages go to EventUtils.onEvent together with
 * this listener.
 */
package com.im.chat.group.activity;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class PendingUsersEventListener implements EventBus.EventCallback {

    public final GroupPendingUsersActivity activity;

    @Override
    public final void onEvent(EventBus.Event event) {
        GroupPendingUsersActivity.dispatchEvent(activity, event);
    }

    public PendingUsersEventListener(GroupPendingUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onObserverException(String message) {
        EventUtils.onEvent(this, message);
    }
}
