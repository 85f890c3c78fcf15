/*
 * Looks up the activity's views by resource id and stores them in its fields, then clears those
 * fields again on unbind. All lookups run once, in the constructor, against a root view, which is
 * the window's decor view by default. unbind drops the activity reference and nulls every field
 * the constructor set; a second call throws.
 */
package com.im.chat.call.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.recent.UnreadTextView;

import org.webrtc.SurfaceViewRenderer;

public class CallCreateActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity from construction until unbind; null afterwards, which is how unbind
   * detects a repeated call.
   */
  private CallCreateActivity target;

  @UiThread
  public CallCreateActivity_ViewBinding(CallCreateActivity target) {
    // Searches the whole window, so the activity's content view must already be set or the
    // required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallCreateActivity_ViewBinding(CallCreateActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another class makes the constructor fail,
    // naming the quoted field.
    target.mTvCreate = Utils.findRequiredViewAsType(source, R.id.tv_create, "field 'mTvCreate'", TextView.class);
    target.mTvMic = Utils.findRequiredViewAsType(source, R.id.tv_mic, "field 'mTvMic'", TextView.class);
    target.mTvCamera = Utils.findRequiredViewAsType(source, R.id.tv_camera, "field 'mTvCamera'", TextView.class);
    target.mTvSpeaker = Utils.findRequiredViewAsType(source, R.id.tv_speaker, "field 'mTvSpeaker'", TextView.class);
    target.mTvInvite = Utils.findRequiredViewAsType(source, R.id.tv_invite, "field 'mTvInvite'", TextView.class);
    target.mTvSetting = Utils.findRequiredViewAsType(source, R.id.tv_setting, "field 'mTvSetting'", TextView.class);
    target.mTvInviteCount = Utils.findRequiredViewAsType(source, R.id.tv_invite_count, "field 'mTvInviteCount'", UnreadTextView.class);
    target.mSurfaceRenderer = Utils.findRequiredViewAsType(source, R.id.surface_renderer, "field 'mSurfaceRenderer'", SurfaceViewRenderer.class);
    target.mIvSwitchCamera = Utils.findRequiredViewAsType(source, R.id.iv_switch, "field 'mIvSwitchCamera'", ImageView.class);
    target.mInputCallName = Utils.findRequiredViewAsType(source, R.id.input_call_name, "field 'mInputCallName'", EditText.class);
    // These two containers are bound as plain View, since no class is requested.
    target.mContentContainer = Utils.findRequiredView(source, R.id.content_container, "field 'mContentContainer'");
    // This id comes from the com.zenlenix resources, not com.im.R.
    target.mFragmentContainer = Utils.findRequiredView(source, com.zenlenix.R.id.container, "field 'mFragmentContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CallCreateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before nulling the fields makes any later unbind hit the exception
    // above.
    this.target = null;

    target.mTvCreate = null;
    target.mTvMic = null;
    target.mTvCamera = null;
    target.mTvSpeaker = null;
    target.mTvInvite = null;
    target.mTvSetting = null;
    target.mTvInviteCount = null;
    target.mSurfaceRenderer = null;
    target.mIvSwitchCamera = null;
    target.mInputCallName = null;
    target.mContentContainer = null;
    target.mFragmentContainer = null;
  }
}
