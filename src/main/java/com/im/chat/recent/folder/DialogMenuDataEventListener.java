package com.im.chat.recent.folder;

import com.zenlenix.utils.EventBus;

/**
 * On each connect, the folder changes made while offline are sent to the server.
 */
public class DialogMenuDataEventListener implements EventBus.EventCallback {
    private final DialogMenuDataProvider provider;

    public DialogMenuDataEventListener(DialogMenuDataProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onEvent(EventBus.Event event) {
        provider.syncToServer();
    }

    @Override
    public void onObserverException(String event) {
    }
}
