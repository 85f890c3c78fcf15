/*
 * Fills VerticalSeekbar's six view fields by looking up ids in a source view, and clears them on
 * unbind. The one-argument constructor uses the seekbar itself as the source. Each lookup is
 * required, so a missing id or a wrong view type fails during construction with an error that
 * names the field. unbind works once: it nulls the target first, and a second call then throws
 * IllegalStateException.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class VerticalSeekbar_ViewBinding implements Unbinder {
  private VerticalSeekbar target;

  @UiThread
  public VerticalSeekbar_ViewBinding(VerticalSeekbar target) {
    // The seekbar serves as both the target and the view tree searched for the ids.
    this(target, target);
  }

  @UiThread
  public VerticalSeekbar_ViewBinding(VerticalSeekbar target, View source) {
    this.target = target;

    // The quoted field description only appears in the error message raised when the id is missing
    // or has another type.
    target.mSeekbarRootLayout = Utils.findRequiredViewAsType(source, R.id.seekbar_root_layout, "field 'mSeekbarRootLayout'", FrameLayout.class);
    target.mDateView = Utils.findRequiredViewAsType(source, R.id.media_date_textview, "field 'mDateView'", TextView.class);
    target.mDateLayout = Utils.findRequiredViewAsType(source, R.id.media_date_layout, "field 'mDateLayout'", FrameLayout.class);
    target.mIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.indicator_layout, "field 'mIndicatorLayout'", FrameLayout.class);
    target.mIndicatorArrowUp = Utils.findRequiredViewAsType(source, R.id.indicator_arrow_up, "field 'mIndicatorArrowUp'", ImageView.class);
    target.mIndicatorArrowDown = Utils.findRequiredViewAsType(source, R.id.indicator_arrow_down, "field 'mIndicatorArrowDown'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VerticalSeekbar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so any later unbind call hits the already-cleared
    // check.
    this.target = null;

    // Nulling the fields releases the seekbar's references to its child views after unbinding.
    target.mSeekbarRootLayout = null;
    target.mDateView = null;
    target.mDateLayout = null;
    target.mIndicatorLayout = null;
    target.mIndicatorArrowUp = null;
    target.mIndicatorArrowDown = null;
  }
}
