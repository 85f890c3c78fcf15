/*
 * Fills the quality-view and face-blur fields of ImageEditOptionCheckBoxContainer by id from a
 * source view, and clears them on unbind. findRequiredViewAsType throws when an id is missing or
 * the view has another type, so both views must be in the layout.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeditviews;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.childiview.ImageQualityOptionView;

public class ImageEditOptionCheckBoxContainer_ViewBinding implements Unbinder {
  private ImageEditOptionCheckBoxContainer target;

  @UiThread
  public ImageEditOptionCheckBoxContainer_ViewBinding(
      ImageEditOptionCheckBoxContainer target) {
    // The container serves as its own source view, so the ids are looked up among its inflated
    // children.
    this(target, target);
  }

  @UiThread
  public ImageEditOptionCheckBoxContainer_ViewBinding(ImageEditOptionCheckBoxContainer target,
      View source) {
    this.target = target;

    target.mQualityView = Utils.findRequiredViewAsType(source, R.id.original_quality_option_view, "field 'mQualityView'", ImageQualityOptionView.class);
    target.mFaceBlurChecker = Utils.findRequiredViewAsType(source, R.id.face_blur_checkbox, "field 'mFaceBlurChecker'", CustomCheckView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageEditOptionCheckBoxContainer target = this.target;
    // Unbind may run only once; target is cleared next, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQualityView = null;
    target.mFaceBlurChecker = null;
  }
}
