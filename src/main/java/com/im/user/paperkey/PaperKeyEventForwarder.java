/*
 * Passes every event it receives, together with the manager given at construction, to
 * PaperKeyManager's static dispatch, and hands observer failures to EventUtils.
 */
package com.im.user.paperkey;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

/**
 * 把事件转发给PaperKeyManager
 */
public final class PaperKeyEventForwarder implements EventBus.EventCallback {
    public final PaperKeyManager manager;

    public PaperKeyEventForwarder(PaperKeyManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        PaperKeyManager.dispatchNetworkEvent(manager, event);
    }

    @Override
    public void onObserverException(String event) {
        EventUtils.onEvent(this, event);
    }
}
