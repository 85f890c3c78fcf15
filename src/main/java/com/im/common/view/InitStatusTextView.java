/*
 * Status text view that shows an initialization message while the current user's app setup is
 * still running. While AppInitManager reports the user as not initialized, the message replaces
 * the inherited state tip; after that, the inherited tip applies. Besides the listeners the parent
 * class registers, it subscribes to the "APP_INIT_STATUS" EventBus key under statusTag, and it
 * removes that subscription in unregisterStateListener.
 */
package com.im.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import com.zenlenix.utils.EventBus;
import com.im.R;
import com.im.main.AppInitManager;

public class InitStatusTextView extends UpdateMonitorTextView {

    public InitStatusTextView(Context context) {
        super(context);
    }

    public InitStatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InitStatusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Pair<Boolean, CharSequence> getStateTip() {
        // The init message takes precedence over any state tip from the superclass.
        if (!AppInitManager.getInstance().isCurrentUserInitialized()) {
            return Pair.create(true, getResources().getString(R.string.str_init_status));
        }
        return super.getStateTip();
    }

    @Override
    protected void registerStateListener() {
        super.registerStateListener();
        // A normal event and an observer exception both refresh the tip, so it is recomputed
        // either way.
        EventBus.getInstance()
                .subscribe(
                        "APP_INIT_STATUS",
                        statusTag,
                        false,
                        new EventBus.EventCallback() {
                            @Override
                            public void onEvent(EventBus.Event event) {
                                refreshStateTip();
                            }

                            @Override
                            public void onObserverException(String key) {
                                refreshStateTip();
                            }
                        });
    }

    @Override
    public void unregisterStateListener() {
        super.unregisterStateListener();
        // Uses the same key and statusTag as the subscription, so only this view's callback is
        // removed.
        EventBus.getInstance().unsubscribe("APP_INIT_STATUS", statusTag);
    }
}
