/*
 * Binds the waiting screen's leave button on top of the answer screen's bindings, and clears it
 * again. unbind works once and throws on a second call; it clears this view before the parent's.
 */
package com.im.chat.call.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.im.R;

public class CallWaitingActivity_ViewBinding extends CallAnswerActivity_ViewBinding {
    private CallWaitingActivity target;

    @UiThread
    public CallWaitingActivity_ViewBinding(CallWaitingActivity target) {
        // Without an explicit root view, looks views up from the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CallWaitingActivity_ViewBinding(CallWaitingActivity target, View source) {
        super(target, source);
        this.target = target;

        target.mTvLeave = Utils.findRequiredViewAsType(source, R.id.tv_leave, "field 'mTvLeave'", TextView.class);
    }

    @Override
    public void unbind() {
        CallWaitingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mTvLeave = null;
        super.unbind();
    }
}
