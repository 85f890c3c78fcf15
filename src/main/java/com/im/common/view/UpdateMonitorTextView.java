/*
 * Status text view that shows an updating message while UpdateStatusManager reports that any
 * update is running, but only when the inherited connection status has no tip to show. Its update
 * listener is added and removed together with the parent's listeners, and it calls refreshStateTip
 * on each change.
 */
package com.im.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import com.im.R;
import com.im.status.UpdateStatusManager;

public class UpdateMonitorTextView extends ConnectStatusTextView {

    public UpdateMonitorTextView(Context context) {
        super(context);

    }

    public UpdateMonitorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpdateMonitorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void onMonitorChanged(boolean updating) {
        refreshStateTip();
    }

    @Override
    public Pair<Boolean, CharSequence> getStateTip() {
        Pair<Boolean, CharSequence> res = super.getStateTip();
        // A tip from the parent, marked by first being true, takes precedence over the updating
        // message.
        if (!res.first && UpdateStatusManager.isAnyUpdating()) {
            res = Pair.create(true, getResources().getString(R.string.msg_updating));
        }
        return res;
    }

    @Override
    protected void registerStateListener() {
        super.registerStateListener();
        UpdateStatusManager.addListener(updateListener);
    }

    @Override
    public void unregisterStateListener() {
        super.unregisterStateListener();
        UpdateStatusManager.removeListener(updateListener);
    }

    private final UpdateStatusManager.StatusChangeListener updateListener = this::onMonitorChanged;
}
