/*
 * Relays each event from an InsuranceObservable to the LastSeenManager it was built with, through
 * that manager's static dispatcher, and hands observer exceptions to EventUtils.
 */
package com.im.contact;

import com.zenlenix.utils.EventUtils;
import com.zenlenix.utils.InsuranceObservable;

/**
 * 自定义事件监听器
 */
public final class ContactEventListener implements InsuranceObservable.InsuranceObserver {
    /**
     * Set once in the constructor and passed with every event.
     */
    public final LastSeenManager owner;

    public ContactEventListener(LastSeenManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onEvent(InsuranceObservable.Event event) {
        LastSeenManager.dispatchUserChanged(this.owner, event);
    }

    @Override
    public void onObserverException(String event) {
        EventUtils.onObserverException(this, event);
    }
}
