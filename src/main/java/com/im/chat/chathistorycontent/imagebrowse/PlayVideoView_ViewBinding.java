/*
 * Binds PlayVideoView's six child views: the play icon, video container, spoiler thumbnail,
 * texture surface, clip duration text and play/pause button. The constructor looks up each
 * required view by id within the source and checks its type before assigning it. unbind nulls
 * every field and drops the target, and it throws if called again.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.spoilers.mediaspoiler.SpoilerPreviewImageView;

public class PlayVideoView_ViewBinding implements Unbinder {
  private PlayVideoView target;

  @UiThread
  public PlayVideoView_ViewBinding(PlayVideoView target) {
    this(target, target);
  }

  @UiThread
  public PlayVideoView_ViewBinding(PlayVideoView target, View source) {
    this.target = target;

    target.ivPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    target.rlVideo = Utils.findRequiredViewAsType(source, R.id.rl_video, "field 'rlVideo'", RelativeLayout.class);
    // The iv_thumb id is the same one PlayImageView binds, but each lookup searches only within
    // the given source view, so the two bindings do not collide.
    target.mSpoilerThumbView = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'mSpoilerThumbView'", SpoilerPreviewImageView.class);
    target.textureViewVideo = Utils.findRequiredViewAsType(source, R.id.texture_video, "field 'textureViewVideo'", TextureView.class);
    target.mClipInfoTv = Utils.findRequiredViewAsType(source, R.id.video_clip_duration_info_tv, "field 'mClipInfoTv'", TextView.class);
    target.mPlayPauseImage = Utils.findRequiredViewAsType(source, R.id.iv_video_play_pause, "field 'mPlayPauseImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayVideoView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind throw instead of clearing an already released
    // view.
    this.target = null;

    target.ivPlay = null;
    target.rlVideo = null;
    target.mSpoilerThumbView = null;
    target.textureViewVideo = null;
    target.mClipInfoTv = null;
    target.mPlayPauseImage = null;
  }
}
