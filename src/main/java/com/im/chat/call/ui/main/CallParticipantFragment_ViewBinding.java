/*
 * Binds CallParticipantFragment's annotated view fields through ButterKnife's Unbinder: the
 * constructor finds each view in the inflated layout and assigns it, and unbind clears them all. A
 * missing id or a view of the wrong type throws, naming the field in the message. Unbinding can
 * only happen once.
 */
package com.im.chat.call.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class CallParticipantFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the bindings as cleared.
     */
    private CallParticipantFragment target;

    @UiThread
    public CallParticipantFragment_ViewBinding(CallParticipantFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, com.dorlalor.im.R.id.tv_title, "field 'mTvTitle'", TextView.class);
        // The mask is bound as a plain View, so its type is not checked.
        target.mViewMask = Utils.findRequiredView(source, R.id.view_mask, "field 'mViewMask'");
        target.mBtnBack = Utils.findRequiredViewAsType(source, com.dorlalor.im.R.id.iv_back, "field 'mBtnBack'", ImageView.class);
        target.mBtnInvite = Utils.findRequiredViewAsType(source, R.id.iv_invite, "field 'mBtnInvite'", ImageView.class);
        target.mBtnMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'mBtnMore'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CallParticipantFragment target = this.target;
        // A second unbind throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mTvTitle = null;
        target.mViewMask = null;
        target.mBtnBack = null;
        target.mBtnInvite = null;
        target.mBtnMore = null;
    }
}
