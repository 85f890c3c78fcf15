/*
 * Connects event-bus callbacks to one GroupPendingRequestsTopView: each event is passed, with the
 * stored owner, to that view's static dispatch method, and observer error messages go to
 * EventUtils.onEvent.
 */
package com.im.chat.group.ui;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

/**
 * 待审核请求事件监听器
 * <p>
 * onEvent 内部实际调用指向GroupPendingRequestsTopView 的静态方法；
 */
public final class PendingRequestsEventListener implements EventBus.EventCallback {
    public final GroupPendingRequestsTopView owner;

    public PendingRequestsEventListener(GroupPendingRequestsTopView owner) {
        this.owner = owner;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        GroupPendingRequestsTopView.dispatchUserUpdate(this.owner, event);
    }

    @Override
    public void onObserverException(String message) {
        EventUtils.onEvent(this, message);
    }
}
