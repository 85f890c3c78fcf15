/*
 * Connects SettingCallNetActivity to its views. The constructor looks up the three check-mark
 * views into the activity's fields and attaches click listeners to the three row layouts that
 * forward each click to handleOnclick. The row views are kept in fields so that unbind can detach
 * those listeners and clear every reference. A binding can be undone only once; a second unbind
 * throws.
 */
package com.im.setting.dataManager;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;

public class SettingCallNetActivity_ViewBinding implements Unbinder {
  private SettingCallNetActivity target;

  private View layoutNeverView;

  private View layoutMobileView;

  private View layoutAlwaysView;

  @UiThread
  public SettingCallNetActivity_ViewBinding(SettingCallNetActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's content
    // layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingCallNetActivity_ViewBinding(final SettingCallNetActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field or method that needs the view and is used in the
    // error raised when the id is not found.
    target.mSelectNever = Utils.findRequiredView(source, R.id.select_never, "field 'mSelectNever'");
    target.mSelectMobile = Utils.findRequiredView(source, R.id.select_mobile, "field 'mSelectMobile'");
    target.mSelectAlways = Utils.findRequiredView(source, R.id.select_always, "field 'mSelectAlways'");
    view = Utils.findRequiredView(source, R.id.layout_never, "method 'handleOnclick'");
    layoutNeverView = view;
    // Each row gets its own DebouncingOnClickListener, which filters rapid repeat clicks before
    // handleOnclick receives the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.handleOnclick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_mobile, "method 'handleOnclick'");
    layoutMobileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.handleOnclick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_always, "method 'handleOnclick'");
    layoutAlwaysView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.handleOnclick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingCallNetActivity target = this.target;
    // A null target means unbind already ran; the exception stops a second call from dereferencing
    // the already cleared row views.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields so that any later call hits the check above.
    this.target = null;

    target.mSelectNever = null;
    target.mSelectMobile = null;
    target.mSelectAlways = null;

    // Removing the listeners drops the anonymous classes that hold the activity, so the row views
    // no longer keep it reachable.
    layoutNeverView.setOnClickListener(null);
    layoutNeverView = null;
    layoutMobileView.setOnClickListener(null);
    layoutMobileView = null;
    layoutAlwaysView.setOnClickListener(null);
    layoutAlwaysView = null;
  }
}
