/*
 * Connects UserHandleActivity's annotated fields to views found under a root view and sends clicks
 * from six views to handleOnClick. The one-argument constructor uses the activity's window decor
 * view as that root. Each clickable view is also kept in its own field so unbind can remove its
 * listener later; unbind clears the activity's view fields and those listeners, and a second call
 * throws IllegalStateException.
 */
package com.im.user.login;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorlalor.im.R;
import com.im.common.widget.imageview.HeadImageView;

public class UserHandleActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private UserHandleActivity target;

  private View view7f090779;

  private View view7f090778;

  private View view7f090e64;

  private View view7f090e63;

  private View view7f090adf;

  private View view7f0900dd;

  @UiThread
  public UserHandleActivity_ViewBinding(UserHandleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserHandleActivity_ViewBinding(final UserHandleActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the view is absent or of another type, naming the quoted
    // field in the error.
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", HeadImageView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, com.im.R.id.user_name, "field 'mUserName'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTitle'", TextView.class);
    target.mTipView = Utils.findRequiredViewAsType(source, R.id.tip, "field 'mTipView'", TextView.class);
    view = Utils.findRequiredView(source, com.im.R.id.no_title, "field 'mNoTitle' and method 'handleOnClick'");
    target.mNoTitle = view;
    view7f090779 = view;
    // DebouncingOnClickListener drops a click that comes too soon after another, so rapid taps
    // reach handleOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.im.R.id.no_tip, "field 'mNoTip' and method 'handleOnClick'");
    target.mNoTip = view;
    view7f090778 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.im.R.id.yes_title, "field 'mYesTitle' and method 'handleOnClick'");
    target.mYesTitle = view;
    view7f090e64 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.im.R.id.yes_tip, "field 'mYesTip' and method 'handleOnClick'");
    target.mYesTip = view;
    view7f090e63 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.im.R.id.text_change, "field 'mChangeText' and method 'handleOnClick'");
    target.mChangeText = view;
    view7f090adf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleOnClick(p0);
      }
    });
    // back has no field in the activity; only its view is kept here so unbind can remove the
    // listener.
    view = Utils.findRequiredView(source, R.id.back, "method 'handleOnClick'");
    view7f0900dd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleOnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserHandleActivity target = this.target;
    // A second unbind fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the mAvatar null check in the activity's onResume skips loading the avatar.
    target.mAvatar = null;
    target.mUserName = null;
    target.mTitle = null;
    target.mTipView = null;
    target.mNoTitle = null;
    target.mNoTip = null;
    target.mYesTitle = null;
    target.mYesTip = null;
    target.mChangeText = null;

    // Removing each listener stops the views from calling into the activity after unbind.
    view7f090779.setOnClickListener(null);
    view7f090779 = null;
    view7f090778.setOnClickListener(null);
    view7f090778 = null;
    view7f090e64.setOnClickListener(null);
    view7f090e64 = null;
    view7f090e63.setOnClickListener(null);
    view7f090e63 = null;
    view7f090adf.setOnClickListener(null);
    view7f090adf = null;
    view7f0900dd.setOnClickListener(null);
    view7f0900dd = null;
  }
}
