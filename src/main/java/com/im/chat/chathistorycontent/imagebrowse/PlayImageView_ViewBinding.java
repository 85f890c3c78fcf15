/*
 * Binds PlayImageView's four child views. The constructor looks up each required view by id inside
 * the source view, checks its type, and assigns it to the target's package-visible field. unbind
 * nulls those fields and drops the target, and it throws if called a second time.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.zoomView.ZoomView;
import com.im.common.spoilers.mediaspoiler.SpoilerPreviewImageView;
import com.im.common.widget.subscaleview.SubsamplingScaleImageView;

public class PlayImageView_ViewBinding implements Unbinder {
  private PlayImageView target;

  @UiThread
  public PlayImageView_ViewBinding(PlayImageView target) {
    // Uses the target itself as the source, so the ids are searched within PlayImageView's own
    // inflated layout.
    this(target, target);
  }

  @UiThread
  public PlayImageView_ViewBinding(PlayImageView target, View source) {
    this.target = target;

    target.mGifImageView = Utils.findRequiredViewAsType(source, R.id.iv_gif, "field 'mGifImageView'", SpoilerPreviewImageView.class);
    target.ssivPic = Utils.findRequiredViewAsType(source, R.id.ssiv_pic, "field 'ssivPic'", SubsamplingScaleImageView.class);
    target.mThumbView = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'mThumbView'", SpoilerPreviewImageView.class);
    target.iv_standby = Utils.findRequiredViewAsType(source, R.id.iv_standby, "field 'iv_standby'", ZoomView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayImageView target = this.target;
    // Clearing target before nulling the fields makes any second unbind fail fast with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGifImageView = null;
    target.ssivPic = null;
    target.mThumbView = null;
    target.iv_standby = null;
  }
}
