/*
 * Binds AudioPlayActivity's player field to the view with id audio_play_view and clears it on
 * unbind. The one-argument constructor searches the activity's window decor view.
 */
package com.im.notebook.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.notebook.ui.view.AudioPlayView;

public class AudioPlayActivity_ViewBinding implements Unbinder {
  private AudioPlayActivity target;

  @UiThread
  public AudioPlayActivity_ViewBinding(AudioPlayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioPlayActivity_ViewBinding(AudioPlayActivity target, View source) {
    this.target = target;

    // Throws if the view is absent or is not an AudioPlayView.
    target.mAudioPlayView = Utils.findRequiredViewAsType(source, R.id.audio_play_view, "field 'mAudioPlayView'", AudioPlayView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioPlayActivity target = this.target;
    // A second unbind call throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAudioPlayView = null;
  }
}
