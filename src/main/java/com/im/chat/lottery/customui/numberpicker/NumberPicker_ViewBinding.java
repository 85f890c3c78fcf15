/*
 * Connects the three @BindView fields of NumberPicker to their child views, looked up by resource
 * id under a source view, and clears them again on unbind. Each lookup uses
 * findRequiredViewAsType, which fails with the quoted field description when a view is missing or
 * has a different type.
 */
package com.im.chat.lottery.customui.numberpicker;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.widget.WheelPicker;

public class NumberPicker_ViewBinding implements Unbinder {
  private NumberPicker target;

  @UiThread
  public NumberPicker_ViewBinding(NumberPicker target) {
    // The picker itself is used as the search root, so the views must already be inflated into it.
    this(target, target);
  }

  @UiThread
  public NumberPicker_ViewBinding(NumberPicker target, View source) {
    this.target = target;

    target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.number_title_layout, "field 'mTitleLayout'", RelativeLayout.class);
    target.mDeadlineView = Utils.findRequiredViewAsType(source, R.id.prize_deadline_textview, "field 'mDeadlineView'", TextView.class);
    target.mDeadlinePicker = Utils.findRequiredViewAsType(source, R.id.prize_deadline_picker, "field 'mDeadlinePicker'", WheelPicker.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NumberPicker target = this.target;
    // A second unbind throws, because the target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleLayout = null;
    target.mDeadlineView = null;
    target.mDeadlinePicker = null;
  }
}
