/*
 * Wires CallAnswerActivity's view fields to views found by id under a root view, in the style of
 * ButterKnife's generated bindings. Every lookup is required, so construction fails at once if an
 * id is missing or its view has a different type. unbind reverses the work, nulling each field and
 * the activity reference, and may be called only once.
 */
package com.im.chat.call.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.call.viewmodel.CallingAnimView;
import com.im.common.widget.imageview.HeadImageView;

import org.webrtc.SurfaceViewRenderer;

public class CallAnswerActivity_ViewBinding implements Unbinder {

    private CallAnswerActivity activity;

    @UiThread
    public CallAnswerActivity_ViewBinding(CallAnswerActivity activity) {
        // Uses the window's decor view as root, so ids anywhere in the activity's layout are
        // found.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public CallAnswerActivity_ViewBinding(CallAnswerActivity activity, View source) {
        this.activity = activity;
        // The string names the field in the error raised when the view is missing or is not a
        // RecyclerView; the lookups below follow the same pattern.
        activity.mRvAnswer = Utils.findRequiredViewAsType(source, R.id.rv_answer, "field 'mRvAnswer'", RecyclerView.class);
        activity.mTvSpeaker = Utils.findRequiredViewAsType(source, R.id.tv_speaker, "field 'mTvSpeaker'", TextView.class);
        activity.mTvMic = Utils.findRequiredViewAsType(source, R.id.tv_mic, "field 'mTvMic'", TextView.class);
        activity.mTvCamera = Utils.findRequiredViewAsType(source, R.id.tv_camera, "field 'mTvCamera'", TextView.class);
        activity.mSurfaceRenderer = Utils.findRequiredViewAsType(source, R.id.surface_renderer, "field 'mSurfaceRenderer'", SurfaceViewRenderer.class);
        activity.mIvSwitchCamera = Utils.findRequiredViewAsType(source, R.id.iv_switch_camera, "field 'mIvSwitchCamera'", ImageView.class);
        // This id comes from com.dorlalor.im.R rather than com.im.R, but the view must still exist
        // under the same root.
        activity.mTvTitle = Utils.findRequiredViewAsType(source, com.dorlalor.im.R.id.tv_title, "field 'mTvTitle'", TextView.class);
        activity.mTvInvite = Utils.findRequiredViewAsType(source, R.id.tv_invite, "field 'mTvInvite'", TextView.class);
        activity.mTvDecline = Utils.findRequiredViewAsType(source, R.id.tv_decline, "field 'mTvDecline'", TextView.class);
        activity.mTvAnswer = Utils.findRequiredViewAsType(source, R.id.tv_answer, "field 'mTvAnswer'", TextView.class);
        activity.mPrivateCallingAnimView = Utils.findRequiredViewAsType(source, R.id.private_anim_view, "field 'mPrivateCallingAnimView'", CallingAnimView.class);
        activity.mPrivateHeadImageView = Utils.findRequiredViewAsType(source, R.id.private_iv_head, "field 'mPrivateHeadImageView'", HeadImageView.class);
        activity.mPrivateName = Utils.findRequiredViewAsType(source, R.id.private_name, "field 'mPrivateName'", TextView.class);
        activity.mPrivateAnswer = Utils.findRequiredViewAsType(source, R.id.private_answer, "field 'mPrivateAnswer'", TextView.class);
        // These three fields take a plain View, so only the view's presence is checked, not its
        // type.
        activity.mLayoutGroup = Utils.findRequiredView(source, R.id.layout_group, "field 'mLayoutGroup'");
        activity.mLayoutPrivate = Utils.findRequiredView(source, R.id.layout_private, "field 'mLayoutPrivate'");
        activity.mShrinkView = Utils.findRequiredView(source, R.id.iv_shrink, "field 'mShrinkView'");
    }

    /**
     * Subclasses that override unbind must call this one.
     */
    @Override
    @CallSuper
    public void unbind() {
        CallAnswerActivity target = this.activity;
        // The activity reference doubles as the bound flag: clearing it first makes a second
        // unbind throw instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;
        // Nulling each field drops the activity's references to the bound views; any field added
        // in the constructor needs a matching line here.
        target.mRvAnswer = null;
        target.mTvSpeaker = null;
        target.mTvMic = null;
        target.mTvCamera = null;
        target.mSurfaceRenderer = null;
        target.mIvSwitchCamera = null;
        target.mTvTitle = null;
        target.mTvInvite = null;
        target.mTvDecline = null;
        target.mTvAnswer = null;
        target.mPrivateCallingAnimView = null;
        target.mPrivateHeadImageView = null;
        target.mPrivateName = null;
        target.mPrivateAnswer = null;
        target.mLayoutGroup = null;
        target.mLayoutPrivate = null;
        target.mShrinkView = null;
    }
}
