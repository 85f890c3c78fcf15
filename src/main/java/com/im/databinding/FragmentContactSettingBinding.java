package com.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.im.R;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.ui.setting.ContactSettingFragment;
import com.im.contact.ui.setting.ContactSettingViewModel;
import com.im.setting.appearance.widget.SettingClickable;
import com.im.setting.appearance.widget.SettingGroup;
import com.im.setting.notification.widget.SettingRingtoneOption;

/**
 * Binding for fragment_contact_setting. Every view field is fixed at construction and non-null;
 * the subclass supplies the two variable setters.
 */
public abstract class FragmentContactSettingBinding extends ViewDataBinding {
  @NonNull
  public final SettingClickable blockUserSetting;

  @NonNull
  public final SettingClickable aliasSetting;

  @NonNull
  public final HeadImageView avatarView;

  @NonNull
  public final LinearLayout rootContainer;

  @NonNull
  public final SettingGroup settingGroup;

  @NonNull
  public final SettingClickable privacySetting;

  @NonNull
  public final SettingClickable reportSetting;

  @NonNull
  public final SettingClickable deleteContactSetting;

  @NonNull
  public final SettingClickable muteSetting;

  @NonNull
  public final SettingClickable notificationSetting;

  @NonNull
  public final SettingRingtoneOption ringtoneOption;

  @NonNull
  public final SettingClickable syncHistorySetting;

  @Bindable
  protected ContactSettingViewModel viewModel;

  @Bindable
  protected ContactSettingFragment fragment;

  /**
   * The view arguments are assigned to the fields in this order. Swapping two of the same type
   * would compile but wire the wrong view.
   */
  protected FragmentContactSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SettingClickable blockUserSetting, SettingClickable aliasSetting,
      HeadImageView avatarView, LinearLayout rootContainer, SettingGroup settingGroup,
      SettingClickable privacySetting, SettingClickable reportSetting,
      SettingClickable deleteContactSetting, SettingClickable muteSetting,
      SettingClickable notificationSetting, SettingRingtoneOption ringtoneOption,
      SettingClickable syncHistorySetting) {
    super(_bindingComponent, _root, _localFieldCount);
    this.blockUserSetting = blockUserSetting;
    this.aliasSetting = aliasSetting;
    this.avatarView = avatarView;
    this.rootContainer = rootContainer;
    this.settingGroup = settingGroup;
    this.privacySetting = privacySetting;
    this.reportSetting = reportSetting;
    this.deleteContactSetting = deleteContactSetting;
    this.muteSetting = muteSetting;
    this.notificationSetting = notificationSetting;
    this.ringtoneOption = ringtoneOption;
    this.syncHistorySetting = syncHistorySetting;
  }

  /**
   * Returns null until setViewModel has been called.
   */
  @Nullable
  public ContactSettingViewModel getViewModel() {
    return viewModel;
  }

  @Nullable
  public ContactSettingFragment getFragment() {
    // Returns null until setFragment has been called, or after it was called with null.
    return fragment;
  }

  public abstract void setViewModel(@Nullable ContactSettingViewModel viewModel);

  public abstract void setFragment(@Nullable ContactSettingFragment fragment);

  @NonNull
  public static FragmentContactSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root is not attached and gets no layout params from
    // a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentContactSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentContactSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds because inflateInternal builds the binding registered for this layout id.
    return (FragmentContactSettingBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.fragment_contact_setting, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentContactSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (FragmentContactSettingBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.fragment_contact_setting, null, false, component);
  }

  public static FragmentContactSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentContactSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The view is expected to be the root inflated from fragment_contact_setting, which the cast
    // relies on.
    return (FragmentContactSettingBinding) ViewDataBinding.bind(component, view, R.layout.fragment_contact_setting);
  }
}
