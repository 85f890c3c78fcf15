/*
 * Assigns VoicePlayView's six view fields by id from a source view, checking each view's type, and
 * clears them again on unbind. The binding keeps its target until unbind, which may run only once.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.view.tintview.TintImageView;
import com.im.common.view.tintview.TintSelectImageView;

public class VoicePlayView_ViewBinding implements Unbinder {
  private VoicePlayView target;

  @UiThread
  public VoicePlayView_ViewBinding(VoicePlayView target) {
    // Uses the target as its own source, matching VoicePlayView inflating its layout into itself.
    this(target, target);
  }

  @UiThread
  public VoicePlayView_ViewBinding(VoicePlayView target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing from the source or the
    // view has another type, so both layouts need all six ids.
    target.mSendIcon = Utils.findRequiredViewAsType(source, R.id.audio_play_send_imageview, "field 'mSendIcon'", AppCompatImageView.class);
    target.mPlayPauseIcon = Utils.findRequiredViewAsType(source, R.id.audio_play_pause_iv, "field 'mPlayPauseIcon'", TintImageView.class);
    target.mSpeedIcon = Utils.findRequiredViewAsType(source, R.id.audio_play_speed_iv, "field 'mSpeedIcon'", TintSelectImageView.class);
    target.mDeleteIcon = Utils.findRequiredViewAsType(source, R.id.audio_play_delete_iv, "field 'mDeleteIcon'", ImageView.class);
    target.mProgressText = Utils.findRequiredViewAsType(source, R.id.audio_play_progress_tv, "field 'mProgressText'", TextView.class);
    target.mVoiceProgress = Utils.findRequiredViewAsType(source, R.id.audio_play_rhythm_progress, "field 'mVoiceProgress'", WaveProgressbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoicePlayView target = this.target;
    // A second unbind throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSendIcon = null;
    target.mPlayPauseIcon = null;
    target.mSpeedIcon = null;
    target.mDeleteIcon = null;
    target.mProgressText = null;
    target.mVoiceProgress = null;
  }
}
