/*
 * Forwards each event-bus event to ContactManager.onUserChanged along with the manager supplied at
 * construction, and hands observer error messages to EventUtils.onEvent with this listener as the
 * source.
 */
package com.im.contact;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class ContactManagerEventListener implements EventBus.EventCallback {
    public final ContactManager manager;

    public ContactManagerEventListener(ContactManager contactManager) {
        this.manager = contactManager;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        ContactManager.onUserChanged(this.manager, event);
    }

    @Override
    public void onObserverException(String errMsg) {
        EventUtils.onEvent(this, errMsg);
    }
}
