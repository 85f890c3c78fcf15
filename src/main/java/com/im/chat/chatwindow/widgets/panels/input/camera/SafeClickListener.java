/*
 * Throttled click handler that calls onSafeClick only when StateHolder.dispatchIfActive returns
 * false; otherwise the click ends there.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera;

import android.view.View;

import com.im.chat.chatwindow.helper.StateHolder;
import com.im.chat.chatwindow.helper.input.ShortDelayInputHelper;

public abstract class SafeClickListener extends ShortDelayInputHelper {

    @Override
    public void onThrottledClick(View view) {
        if (StateHolder.getInstance().dispatchIfActive()) {
            return;
        }
        onSafeClick(view);
    }

    public abstract void onSafeClick(View view);

}
