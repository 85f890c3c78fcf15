/*
 * Forwards each logout event to SyncRequestDialog with the account id fixed at construction, and
 * passes observer error strings to EventUtils.onEvent.
 */
package com.im.setting.dataManager.syncmsg;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class SyncRequestListener implements EventBus.EventCallback {
    public final long accountId;

    public SyncRequestListener(long accountId) {
        this.accountId = accountId;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        SyncRequestDialog.onSyncEvent(this.accountId, event);
    }

    @Override
    public void onObserverException(String str) {
        EventUtils.onEvent(this, str);
    }
}
