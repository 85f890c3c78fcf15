/*
 * Adapts an EventBus callback to a MainTabLayout: every event goes to the static
 * MainTabLayout.onUserInfoUpdated along with the stored layout, and observer errors go to
 * EventUtils.
 */
package com.im.main;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

public final class MainTabEventListener implements EventBus.EventCallback {
    public final MainTabLayout tabLayout;

    public MainTabEventListener(MainTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        MainTabLayout.onUserInfoUpdated(tabLayout, event);
    }

    @Override
    public void onObserverException(String s) {
        EventUtils.onObserverException(this, s);
    }
}
