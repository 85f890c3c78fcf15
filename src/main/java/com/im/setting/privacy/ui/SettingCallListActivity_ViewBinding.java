/*
 * Connects the delete_ll view of a SettingCallListActivity to its onViewClicked method through
 * ButterKnife's debouncing click listener, on top of the superclass bindings. unbind releases the
 * listener and both references, and may run only once: a second call finds target null and throws
 * IllegalStateException.
 */
package com.im.setting.privacy.ui;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.setting.BaseExceptionsActivity_ViewBinding;

public class SettingCallListActivity_ViewBinding extends BaseExceptionsActivity_ViewBinding {
  private SettingCallListActivity target;

  private View deleteLlView;

  @UiThread
  public SettingCallListActivity_ViewBinding(SettingCallListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingCallListActivity_ViewBinding(final SettingCallListActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.delete_ll, "method 'onViewClicked'");
    deleteLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the listener stops the view from holding the activity after unbind.
    deleteLlView.setOnClickListener(null);
    deleteLlView = null;

    super.unbind();
  }
}
