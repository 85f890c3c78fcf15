/*
 * Looks up the quality label and the arrow by id in a source view, assigns them to the target's
 * fields, and clears them again on unbind. findRequiredViewAsType throws when a view is missing or
 * has the wrong type.
 */
package com.im.chat.chathistorycontent.imagebrowse.childiview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class MediaGlobalQualityOptionView_ViewBinding implements Unbinder {
  private MediaGlobalQualityOptionView target;

  @UiThread
  public MediaGlobalQualityOptionView_ViewBinding(MediaGlobalQualityOptionView target) {
    // The target view also serves as the source, so both ids are looked up inside the target
    // itself.
    this(target, target);
  }

  @UiThread
  public MediaGlobalQualityOptionView_ViewBinding(MediaGlobalQualityOptionView target,
      View source) {
    this.target = target;

    target.mCurQualityView = Utils.findRequiredViewAsType(source, R.id.quality_text, "field 'mCurQualityView'", TextView.class);
    target.mArrowView = Utils.findRequiredViewAsType(source, R.id.indicator_arrow, "field 'mArrowView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaGlobalQualityOptionView target = this.target;
    // Clearing target makes unbind one-shot: a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCurQualityView = null;
    target.mArrowView = null;
  }
}
