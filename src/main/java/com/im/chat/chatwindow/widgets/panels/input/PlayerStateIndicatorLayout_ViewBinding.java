/*
 * Looks up four child views under a source view by id and stores them in a
 * PlayerStateIndicatorLayout's fields: clip info text, play/pause icon, loading container and
 * loading image. unbind later nulls those fields, and it works only once per binding.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class PlayerStateIndicatorLayout_ViewBinding implements Unbinder {
  private PlayerStateIndicatorLayout target;

  @UiThread
  public PlayerStateIndicatorLayout_ViewBinding(PlayerStateIndicatorLayout target) {
    // Passes the layout itself as the root to search for its children.
    this(target, target);
  }

  @UiThread
  public PlayerStateIndicatorLayout_ViewBinding(PlayerStateIndicatorLayout target, View source) {
    this.target = target;

    // Throws if the id is absent or the view has another type; the quoted text names the field in
    // that error.
    target.mClipInfoTv = Utils.findRequiredViewAsType(source, R.id.video_clip_duration_info_tv, "field 'mClipInfoTv'", TextView.class);
    target.mPlayPauseView = Utils.findRequiredViewAsType(source, R.id.iv_video_play_pause, "field 'mPlayPauseView'", ImageView.class);
    target.mLoadingLayout =
            Utils.findRequiredViewAsType(source, R.id.rl_video_convert_loading_layout, "field 'mLoadingLayout'", RelativeLayout.class);
    target.mLoadingImage = Utils.findRequiredViewAsType(source, R.id.iv_video_convert_loading, "field 'mLoadingImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerStateIndicatorLayout target = this.target;
    // A second unbind call fails here, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClipInfoTv = null;
    target.mPlayPauseView = null;
    target.mLoadingLayout = null;
    target.mLoadingImage = null;
  }
}
