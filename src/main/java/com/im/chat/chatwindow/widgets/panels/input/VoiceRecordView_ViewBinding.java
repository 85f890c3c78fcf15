/*
 * Connects a VoiceRecordView to the child views of its layout: the constructor looks up fourteen
 * views by resource id and stores each in a field of the target, and unbind later sets the same
 * fields back to null. Construction must come first, since unbind relies on the saved target, and
 * unbind may run only once.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class VoiceRecordView_ViewBinding implements Unbinder {
  private VoiceRecordView target;

  /**
   * Uses the target itself as the root to search, so its layout must already be inflated when this
   * runs.
   */
  @UiThread
  public VoiceRecordView_ViewBinding(VoiceRecordView target) {
    this(target, target);
  }

  @UiThread
  public VoiceRecordView_ViewBinding(VoiceRecordView target, View source) {
    // Kept only so unbind knows which object's fields to clear.
    this.target = target;

    // Each lookup finds the view under the source root and casts it to the given class. A missing
    // view or a wrong type makes the call throw, with the quoted field name in the error, so the
    // layout must contain every one of these ids.
    target.mRecordLayout = Utils.findRequiredViewAsType(source, R.id.audio_record_container, "field 'mRecordLayout'", RelativeLayout.class);
    target.mPlayLayout = Utils.findRequiredViewAsType(source, R.id.audio_play_container, "field 'mPlayLayout'", VoicePlayView.class);
    target.mControlRootLayout = Utils.findRequiredViewAsType(source, R.id.audio_record_controll_layout, "field 'mControlRootLayout'", FrameLayout.class);
    target.mControlBgView = Utils.findRequiredViewAsType(source, R.id.audio_record_anim_view, "field 'mControlBgView'", VoiceControlIconBgView.class);
    target.mControlIcon = Utils.findRequiredViewAsType(source, R.id.audio_record_controll_imageview, "field 'mControlIcon'", ImageView.class);
    target.mRedDot = Utils.findRequiredViewAsType(source, R.id.audio_record_bottom_dot_imageview, "field 'mRedDot'", ImageView.class);
    target.mWaveView = Utils.findRequiredViewAsType(source, R.id.audio_record_wave_view, "field 'mWaveView'", WaveView.class);
    target.mLockIcon = Utils.findRequiredViewAsType(source, R.id.audio_record_locker_container, "field 'mLockIcon'", ImageView.class);
    target.mCancelIcon = Utils.findRequiredViewAsType(source, R.id.audio_record_bottom_cancel_iv, "field 'mCancelIcon'", ImageView.class);
    target.mCancelLayout = Utils.findRequiredViewAsType(source, R.id.audio_record_bottom_linear, "field 'mCancelLayout'", RelativeLayout.class);
    target.mCancelText = Utils.findRequiredViewAsType(source, R.id.audio_record_bottom_cancel_textview, "field 'mCancelText'", TextView.class);
    target.mRecordTimeText = Utils.findRequiredViewAsType(source, R.id.audio_record_bottom_duration_textview, "field 'mRecordTimeText'", TextView.class);
    target.mCancelArea = Utils.findRequiredViewAsType(source, R.id.audio_record_cancel_touch_layout, "field 'mCancelArea'", FrameLayout.class);
    target.mBottomContainer = Utils.findRequiredViewAsType(source, R.id.audio_record_bottom_container, "field 'mBottomContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the target into a local and nulls the field before clearing views, so a second unbind
    // hits the null check and throws instead of running again.
    VoiceRecordView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the references set in the constructor, and the fields stay null until a new binding is
    // made.
    target.mRecordLayout = null;
    target.mPlayLayout = null;
    target.mControlRootLayout = null;
    target.mControlBgView = null;
    target.mControlIcon = null;
    target.mRedDot = null;
    target.mWaveView = null;
    target.mLockIcon = null;
    target.mCancelIcon = null;
    target.mCancelLayout = null;
    target.mCancelText = null;
    target.mRecordTimeText = null;
    target.mCancelArea = null;
    target.mBottomContainer = null;
  }
}
