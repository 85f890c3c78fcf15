/*
 * Wires the delete row of the online-status exceptions screen to the activity's no-argument
 * onViewClicked, layered on top of the base exceptions binding, and removes that listener again in
 * unbind.
 */
package com.im.setting;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;

public class OnlineStatusExceptionsActivity_ViewBinding extends BaseExceptionsActivity_ViewBinding {
  private OnlineStatusExceptionsActivity target;

  private View viewDeleteLl;

  @UiThread
  public OnlineStatusExceptionsActivity_ViewBinding(
      OnlineStatusExceptionsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OnlineStatusExceptionsActivity_ViewBinding(final OnlineStatusExceptionsActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.delete_ll, "method 'onViewClicked'");
    viewDeleteLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws here because target is nulled on the first call; this class's delete
    // listener is cleared before the base binding releases its own views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewDeleteLl.setOnClickListener(null);
    viewDeleteLl = null;

    super.unbind();
  }
}
