/*
 * Binds the two hint text views of a NoDataHintView to its fields by resource id, and releases
 * them on unbind. A binding can be released only once.
 */
package com.im.chat.qiuckreply.customui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class NoDataHintView_ViewBinding implements Unbinder {
  private NoDataHintView target;

  @UiThread
  public NoDataHintView_ViewBinding(NoDataHintView target) {
    // With no separate source, the view itself is searched for the child views.
    this(target, target);
  }

  @UiThread
  public NoDataHintView_ViewBinding(NoDataHintView target, View source) {
    this.target = target;

    // Requires that each id exist under source as a TextView; the field name is passed for the
    // error message.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.no_data_hint_title, "field 'mTitleView'", TextView.class);
    target.mInfoView = Utils.findRequiredViewAsType(source, R.id.no_data_hint_info, "field 'mInfoView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoDataHintView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind reaches the null check and
    // throws.
    this.target = null;

    target.mTitleView = null;
    target.mInfoView = null;
  }
}
