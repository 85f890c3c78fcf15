/*
 * Declares the binding for the activity_restricted_mode layout, which holds a
 * RestrictedModeActivity.VM that a concrete subclass stores through setViewModel. Every inflate
 * overload ends in ViewDataBinding.inflateInternal with that layout, and bind wraps a view that is
 * already inflated. Overloads that take no component use DataBindingUtil.getDefaultComponent().
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.im.R;
import com.im.contact.ui.RestrictedModeActivity;

public abstract class RestrictedModeActivityBinding extends ViewDataBinding {
  /**
   * Bindable so observers can be notified when it changes; it stays null until setViewModel stores
   * a value.
   */
  @Bindable
  protected RestrictedModeActivity.VM mViewModel;

  /**
   * _localFieldCount is the number of observable slots the concrete binding tracks.
   */
  protected RestrictedModeActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @Nullable
  public RestrictedModeActivity.VM getViewModel() {
    return mViewModel;
  }

  public abstract void setViewModel(@Nullable RestrictedModeActivity.VM viewModel);

  @NonNull
  public static RestrictedModeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * attachToRoot adds the inflated view to root; root may be null.
   */
  @NonNull
  public static RestrictedModeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RestrictedModeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast assumes that the binding produced for activity_restricted_mode is of this type.
    return (RestrictedModeActivityBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.activity_restricted_mode, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static RestrictedModeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (RestrictedModeActivityBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.activity_restricted_mode, null, false, component);
  }

  /**
   * Wraps a view already inflated from activity_restricted_mode instead of inflating a new one.
   */
  public static RestrictedModeActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RestrictedModeActivityBinding bind(@NonNull View view, @Nullable Object component) {
    return (RestrictedModeActivityBinding) ViewDataBinding.bind(component, view, R.layout.activity_restricted_mode);
  }
}
