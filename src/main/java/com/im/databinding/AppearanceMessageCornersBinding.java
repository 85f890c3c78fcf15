/*
 * Exposes the views of the activity_appearance_message_corners layout as typed fields and holds
 * one bindable variable, an AppearanceMessageCornersActivity. An instance comes either from one of
 * the inflate overloads, which inflate the layout, or from bind, which wraps a hierarchy that
 * already exists. Each overload without a component argument forwards to its deprecated
 * counterpart with DataBindingUtil's default component. setActivity is abstract, so storing the
 * value is left to a subclass, and getActivity only reads the field.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.im.R;
import com.im.setting.appearance.ui.AppearanceMessageCornersActivity;
import com.im.setting.appearance.widget.StyledSeekBar;

public abstract class AppearanceMessageCornersBinding extends ViewDataBinding {
  @NonNull
  public final View leftBubble;

  @NonNull
  public final Flow previewFlow;

  @NonNull
  public final View rightBubble;

  @NonNull
  public final StyledSeekBar seekBar;

  @NonNull
  public final TextView titleText;

  /**
   * Protected so a subclass's setActivity can write it; getActivity returns null until that
   * happens.
   */
  @Bindable
  protected AppearanceMessageCornersActivity activity;

  /**
   * The views arrive already located in the inflated hierarchy, and the int goes unchanged to
   * ViewDataBinding as the count of observed local fields.
   */
  protected AppearanceMessageCornersBinding(Object _bindingComponent, View _root,
      int _localFieldCount, StyledSeekBar seekBar, TextView titleText, View leftBubble,
      Flow previewFlow, View rightBubble) {
    super(_bindingComponent, _root, _localFieldCount);
    this.seekBar = seekBar;
    this.titleText = titleText;
    this.leftBubble = leftBubble;
    this.previewFlow = previewFlow;
    this.rightBubble = rightBubble;
  }

  public abstract void setActivity(@Nullable AppearanceMessageCornersActivity activity);

  @Nullable
  public AppearanceMessageCornersActivity getActivity() {
    return activity;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters, and the caller must add the
   * returned root view to a parent itself.
   */
  @NonNull
  public static AppearanceMessageCornersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AppearanceMessageCornersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ((AppearanceMessageCornersBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_appearance_message_corners, root, attachToRoot, component));
  }

  @NonNull
  public static AppearanceMessageCornersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AppearanceMessageCornersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view gets layout parameters only once a caller adds it
    // to a container.
    return ((AppearanceMessageCornersBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_appearance_message_corners, null, false, component));
  }

  public static AppearanceMessageCornersBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AppearanceMessageCornersBinding bind(@NonNull View view, @Nullable Object component) {
    // The view is expected to be the root of a hierarchy inflated from
    // activity_appearance_message_corners, and the result is cast to this type.
    return (AppearanceMessageCornersBinding)ViewDataBinding.bind(component, view, R.layout.activity_appearance_message_corners);
  }
}
