/*
 * Gives typed access to the five controls of media_bottom_layout: cancel, delete, forward and
 * share image buttons, plus a count text. It declares no bindable variables, so an instance only
 * exposes views. The inflate overloads build the layout, and bind wraps one already inflated. Each
 * overload without a component forwards to its deprecated variant with DataBindingUtil's default
 * component.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.im.R;

public abstract class MediaBottomLayoutBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView cancelButton;

  @NonNull
  public final TextView countText;

  @NonNull
  public final AppCompatImageView deleteButton;

  @NonNull
  public final AppCompatImageView forwardButton;

  @NonNull
  public final AppCompatImageView shareButton;

  /**
   * The views arrive already located in the hierarchy, and the int goes to ViewDataBinding as the
   * number of observed local fields.
   */
  protected MediaBottomLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView cancelButton, TextView countText, AppCompatImageView deleteButton,
      AppCompatImageView forwardButton, AppCompatImageView shareButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.countText = countText;
    this.deleteButton = deleteButton;
    this.forwardButton = forwardButton;
    this.shareButton = shareButton;
  }

  @NonNull
  public static MediaBottomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MediaBottomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root supplies only layout parameters, and the caller adds the
    // returned root view to a parent.
    return ((MediaBottomLayoutBinding)ViewDataBinding.inflateInternal(inflater, R.layout.media_bottom_layout, root, attachToRoot, component));
  }

  @NonNull
  public static MediaBottomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MediaBottomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the returned root carries no container layout parameters until it is
    // added somewhere.
    return ((MediaBottomLayoutBinding)ViewDataBinding.inflateInternal(inflater, R.layout.media_bottom_layout, null, false, component));
  }

  public static MediaBottomLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MediaBottomLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a media_bottom_layout hierarchy for the cast to this type to
    // hold.
    return (MediaBottomLayoutBinding)ViewDataBinding.bind(component, view, R.layout.media_bottom_layout);
  }
}
