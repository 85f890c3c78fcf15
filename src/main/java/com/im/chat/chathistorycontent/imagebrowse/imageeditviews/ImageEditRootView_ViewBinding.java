/*
 * Fills ImageEditRootView's header and container fields by looking up their ids under a source
 * view, and clears them again on unbind. Each lookup fails with a message naming the field if the
 * view is missing or has the wrong type. The one-argument constructor uses the target itself as
 * the source.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeditviews;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class ImageEditRootView_ViewBinding implements Unbinder {
  private ImageEditRootView target;

  @UiThread
  public ImageEditRootView_ViewBinding(ImageEditRootView target) {
    this(target, target);
  }

  @UiThread
  public ImageEditRootView_ViewBinding(ImageEditRootView target, View source) {
    this.target = target;

    target.mImageEditHeaderView = Utils.findRequiredViewAsType(source, R.id.image_edit_head_view, "field 'mImageEditHeaderView'", ImageEditHeadView.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.image_edit_container, "field 'mContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageEditRootView target = this.target;
    // A second unbind throws, because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageEditHeaderView = null;
    target.mContainer = null;
  }
}
