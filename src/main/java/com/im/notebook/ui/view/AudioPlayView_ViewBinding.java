/*
 * ButterKnife binding for AudioPlayView: it looks up the icon, the wave bar and the time label by
 * id in the source view and assigns them to the target's fields. unbind() clears those fields and
 * can run only once.
 */
package com.im.notebook.ui.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.WaveProgressbar;
import com.im.common.view.tintview.TintBgImageView;

public class AudioPlayView_ViewBinding implements Unbinder {
  private AudioPlayView target;

  @UiThread
  public AudioPlayView_ViewBinding(AudioPlayView target) {
    this(target, target);
  }

  @UiThread
  public AudioPlayView_ViewBinding(AudioPlayView target, View source) {
    this.target = target;

    target.mPlayPauseIcon = Utils.findRequiredViewAsType(source, R.id.controll_imageview, "field 'mPlayPauseIcon'", TintBgImageView.class);
    target.mVoiceProgress = Utils.findRequiredViewAsType(source, R.id.rhythm_progress, "field 'mVoiceProgress'", WaveProgressbar.class);
    target.mProgressText = Utils.findRequiredViewAsType(source, R.id.duration_textview, "field 'mProgressText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioPlayView target = this.target;
    // A second unbind() finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayPauseIcon = null;
    target.mVoiceProgress = null;
    target.mProgressText = null;
  }
}
