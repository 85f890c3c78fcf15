/*
 * Adapts EventBus callbacks to a SwitchOrAddAccountDialog. Each event is passed, together with the
 * owner, to the dialog's static dispatchEvent, and an observer exception is reported to
 * EventUtils.onEvent with the event name.
 */
package com.im.user;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class UserEventForwarder implements EventBus.EventCallback {
    public final SwitchOrAddAccountDialog owner;
    public UserEventForwarder(SwitchOrAddAccountDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onEvent(EventBus.Event t) {
        SwitchOrAddAccountDialog.dispatchEvent(owner, t);
    }

    @Override
    public void onObserverException(String eventName) {
        EventUtils.onEvent(this, eventName);
    }
}
