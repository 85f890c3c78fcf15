/*
 * ButterKnife binding for LimitChatTimeDialog. The constructor looks up eight views by id under
 * source and writes them into the dialog's fields, failing when a view is missing or has the wrong
 * type; unbind clears those fields again.
 */
package com.im.setting.dataManager.downloadchatfile;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class LimitChatTimeDialog_ViewBinding implements Unbinder {
  private LimitChatTimeDialog target;

  @UiThread
  public LimitChatTimeDialog_ViewBinding(LimitChatTimeDialog target) {
    // Uses the dialog window's decor view as the source, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LimitChatTimeDialog_ViewBinding(LimitChatTimeDialog target, View source) {
    this.target = target;

    // The quoted field name is used only in the failure message.
    target.rgType = Utils.findRequiredViewAsType(source, R.id.rg_type, "field 'rgType'", RadioGroup.class);
    target.csvView = Utils.findRequiredViewAsType(source, R.id.csv_view, "field 'csvView'", CommonSectionView.class);
    target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.rbAll = Utils.findRequiredViewAsType(source, R.id.rb_all, "field 'rbAll'", RadioButton.class);
    target.rbPrivate = Utils.findRequiredViewAsType(source, R.id.rb_private, "field 'rbPrivate'", RadioButton.class);
    target.rbGroup = Utils.findRequiredViewAsType(source, R.id.rb_group, "field 'rbGroup'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LimitChatTimeDialog target = this.target;
    // A second unbind throws; target is cleared first, so this binding cannot be reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rgType = null;
    target.csvView = null;
    target.tvLeft = null;
    target.tvRight = null;
    target.tvTime = null;
    target.rbAll = null;
    target.rbPrivate = null;
    target.rbGroup = null;
  }
}
