/*
 * Connects the five view fields of an AlbumHolder to views looked up by id in the item view, and
 * clears them on unbind. Butterknife's findRequiredViewAsType throws when an id is missing or the
 * view has the wrong type, so a layout change breaks binding immediately rather than leaving a
 * field null.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.gallery.AutoView;
import com.im.chat.chatwindow.widgets.panels.input.gallery.CheckView;
import com.im.common.spoilers.mediaspoiler.SpoilerImageView;

public class HoriMediaViewAdapter$AlbumHolder_ViewBinding implements Unbinder {
  private HoriMediaViewAdapter.AlbumHolder target;

  @UiThread
  public HoriMediaViewAdapter$AlbumHolder_ViewBinding(HoriMediaViewAdapter.AlbumHolder target,
      View source) {
    // The holder is kept so that unbind can null the same fields it set here.
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mImageView'", SpoilerImageView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", AutoView.class);
    target.mCheckView = Utils.findRequiredViewAsType(source, R.id.media_check, "field 'mCheckView'", CheckView.class);
    target.mCheckContainer = Utils.findRequiredViewAsType(source, R.id.media_check_container, "field 'mCheckContainer'", FrameLayout.class);
    target.mVideoDurationView = Utils.findRequiredViewAsType(source, R.id.video_duration_tv, "field 'mVideoDurationView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HoriMediaViewAdapter.AlbumHolder target = this.target;
    // Unbinding works only once. The first call clears target, and any later call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mVideoView = null;
    target.mCheckView = null;
    target.mCheckContainer = null;
    target.mVideoDurationView = null;
  }
}
