/*
 * Adapts a TitleConversationStatusView to the event bus. Each delivered event goes to the view's
 * static onEventSafe, and observer-exception messages go to EventUtils.onEvent together with this
 * listener.
 */
package com.im.chat.chatwindow.widgets.title;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class ConversationStatusListener implements EventBus.EventCallback {
    public final TitleConversationStatusView view;

    public ConversationStatusListener(TitleConversationStatusView view) {
        this.view = view;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        TitleConversationStatusView.onEventSafe(view, event);
    }

    @Override
    public void onObserverException(String str) {
        EventUtils.onEvent(this, str);
    }
}
