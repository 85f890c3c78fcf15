/*
 * Declares the binding for the chat background settings screen: each view that code needs to reach
 * is kept in a final field, and one bindable variable holds the SettingChatBackgroundActivity2
 * used by the layout's expressions. Callers get an instance in one of two ways. An inflate
 * overload builds the views from R.layout.activity_setting_chat_background, while bind attaches to
 * a view tree that already exists. Both routes hand that layout id to ViewDataBinding and cast the
 * result to this type. A concrete subclass writes the variable through setActivity, and
 * getActivity reads the shared mActivity field back.
 */
package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.im.R;
import com.im.common.widget.segment.SegmentView;
import com.im.common.widget.segment.Segmenter;
import com.im.setting.appearance.ui.SettingChatBackgroundActivity2;
import android.widget.LinearLayout;

public abstract class ActivitySettingChatBackgroundBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout settingLayout;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final View divider;

  @NonNull
  public final SegmentView firstSegment;

  @NonNull
  public final SegmentView secondSegment;

  @NonNull
  public final Segmenter segmenter;

  @NonNull
  public final View spacer;

  /**
   * Written only by the subclass's setActivity and returned by getActivity, so it is null until an
   * activity has been set.
   */
  @Bindable
  protected SettingChatBackgroundActivity2 mActivity;

  /**
   * Receives views the subclass has already located; _localFieldCount tells the base class how
   * many observable slots it may register.
   */
  protected ActivitySettingChatBackgroundBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CheckBox checkBox, ImageView imageView,
      LinearLayout settingLayout, FragmentContainerView fragmentContainer, View divider,
      SegmentView firstSegment, SegmentView secondSegment, Segmenter segmenter, View spacer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkBox = checkBox;
    this.imageView = imageView;
    this.settingLayout = settingLayout;
    this.fragmentContainer = fragmentContainer;
    this.divider = divider;
    this.firstSegment = firstSegment;
    this.secondSegment = secondSegment;
    this.segmenter = segmenter;
    this.spacer = spacer;
  }

  public abstract void setActivity(@Nullable SettingChatBackgroundActivity2 activity);

  @Nullable
  public SettingChatBackgroundActivity2 getActivity() {
    return mActivity;
  }

  /**
   * Fills in DataBindingUtil.getDefaultComponent(), so this call behaves like the four-argument
   * overload given that component.
   */
  @NonNull
  public static ActivitySettingChatBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and attachToRoot false, so the returned root is not added to any view
   * group and the caller must place it.
   */
  @NonNull
  public static ActivitySettingChatBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingChatBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here or in the two-argument variant below, and both pass the same
    // layout id, so the created views match the fields above.
    return ViewDataBinding.<ActivitySettingChatBackgroundBinding>inflateInternal(inflater, R.layout.activity_setting_chat_background, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivitySettingChatBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingChatBackgroundBinding>inflateInternal(inflater, R.layout.activity_setting_chat_background, null, false, component);
  }

  /**
   * Used for views that were inflated without this class; the default component is filled in
   * before delegating.
   */
  public static ActivitySettingChatBackgroundBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingChatBackgroundBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind call is given this layout id, and its result is cast to this class.
    return (ActivitySettingChatBackgroundBinding)bind(component, view, R.layout.activity_setting_chat_background);
  }
}
